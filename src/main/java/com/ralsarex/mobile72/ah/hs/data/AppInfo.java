/*
 * Carries one entry of the discovery page. It holds display text, the package and launch class of
 * an installed app, URLs for the download, icon and intro pictures, and flags for installed state
 * and entry kind.
 */
package com.ralsarex.mobile72.ah.hs.data;

/**
 * 发现页里的一个应用。它来自资源数组，不来自服务器。
 */
public class AppInfo extends BaseData {

	private static final long serialVersionUID = -4648290290973584719L;

	private String name;
	private String package_name;
	private String fileurl;
	private String img;
	private String startActivity;
	/**
	 * Stored exactly as given and split only when read, so setIntroImage accepts any string
	 * unchecked.
	 */
	private String introImage;
	private String description;
	private int type;
	/**
	 * False until a caller calls setExist; nothing in this class inspects the device.
	 */
	private boolean exist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	/**
	 * Download URL of the app's package.
	 */
	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	/**
	 * Icon URL.
	 */
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Class name of the activity to launch in the installed app.
	 */
	public String getStartActivity() {
		return startActivity;
	}

	public void setStartActivity(String startActivity) {
		this.startActivity = startActivity;
	}

	/**
	 * The intro image URLs, kept as one comma-separated string. An empty or null string gives an
	 * empty array.
	 */
	public String[] getIntroImage() {
		if (introImage == null || introImage.trim().length() == 0) {
			return new String[0];
		}
		// Trims first, then splits on commas with any surrounding whitespace, so "a.png , b.png"
		// gives ["a.png", "b.png"]. Two adjacent commas in the middle still yield an empty item.
		return introImage.trim().split("\\s*,\\s*");
	}

	public void setIntroImage(String introImage) {
		this.introImage = introImage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 0 for an external app to download; otherwise the drawable id of a built-in entry.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Whether the app is installed.
	 */
	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}
}
