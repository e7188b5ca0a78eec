/*
 * Looks up the icon by trying the ICONS groups in table order and returning the first group with a
 * matching ending. The ending arrays are read through the application singleton's Resources on
 * every call.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.content.res.Resources;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;

import java.util.Locale;

/**
 * 按扩展名选择文件图标。
 * The endings are the fileEnding* arrays (".doc", ".docx", ...), compared ignoring case. Word,
 * Excel, PowerPoint, PDF, Flash and archive files get their res_info_ext_* drawable; any other
 * name gives null, and the caller shows its generic file icon.
 */
public class FileSelectionMode {

    /** {endings array, drawable name} in the order they are tried. */
    private static final Object[][] ICONS = {
            {R.array.fileEndingWord, "res_info_ext_doc"},
            {R.array.fileEndingExcel, "res_info_ext_xls"},
            {R.array.fileEndingPPT, "res_info_ext_ppt"},
            {R.array.fileEndingPdf, "res_info_ext_pdf"},
            {R.array.fileEndingFlash, "res_info_ext_swf"},
            {R.array.fileEndingPackage, "res_info_ext_zip"}
    };

    /**
     * @return the drawable name for the file's ending, or null when no icon fits
     */
    public static String getFileIcon(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Both sides are lower-cased with Locale.US so the comparison does not follow the device
        // language's case rules.
        String name = fileName.toLowerCase(Locale.US);
        Resources res = SchoolApp.getInstance().getResources();
        // Groups are tried in table order, so if two arrays ever share an ending, the earlier
        // group wins.
        for (Object[] icon : ICONS) {
            for (String ending : res.getStringArray((Integer) icon[0])) {
                if (name.endsWith(ending.toLowerCase(Locale.US))) {
                    return (String) icon[1];
                }
            }
        }
        return null;
    }
}
