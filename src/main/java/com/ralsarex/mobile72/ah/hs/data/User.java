/*
 * Holds one person's profile as public, serializable fields with matching getters and setters,
 * plus static helpers for display text. The numeric type code is mapped to a role label by
 * getType(int), which getDetailInfo and getDetailInfo2 reuse to build short summary lines. The
 * simple-pinyin setter stores a converted form of its argument rather than the argument itself.
 * parserList and toString produce a bracketed, JSON-like text dump of users.
 */
package com.ralsarex.mobile72.ah.hs.data;

import android.text.TextUtils;

import com.ralsarex.mobile72.ah.hs.utils.HanYuPinYinUtility;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable
{
    public static final int FmlNumTypeBase = 10;    // 家庭成员号码类别基数

    public long id;
    public String name;
    public String sex;
    public String tel;
    public String school;
    public String classname;
    public List<Clazz> clazz;//所带班级
    /**
     * Role code: 1, 2 and 3 are given the labels teacher, student and parent by getType(int); any
     * other value has no label.
     */
    public int type;
    public long remote_id;
    public String province_add;
    public String nickname;
    public String profile_url;
    public boolean checked;
    public long groupId;
    public long accountId; // 账号编号
    public String timestamp;
    /**
     * Starts at 0 unless a setter or direct field write changes it.
     */
    public int iscommon = 0;
    public String integral;
    public String simplePinyin;//名字简拼
    public String nameHeadLetter;
    @Override
    public String toString()
    {
        // Values are not quoted, and only some fields appear; a null field prints as the word
        // null.
        return "{\n  id:" + id + ",\n  name:" + name +  ",\n  type:" + type
                + ",\n  remoteId:" + remote_id + ",\n  provinceAdd:" + province_add
                + ",\n  nickname:" + nickname + ",\n  profileUrl:" + profile_url + ",\n}";
    }

    
    public String getSimplePinyin() {
		return simplePinyin;
	}


	/**
	 * The first assignment is overwritten at once, so the field ends up holding the pinyin
	 * conversion of the argument, and getSimplePinyin returns that converted text.
	 */
	public void setSimplePinyin(String simplePinyin) {
		this.simplePinyin = simplePinyin;
		
		// 转换为拼音
		this.simplePinyin=HanYuPinYinUtility.hanziToPinyin(simplePinyin);
	}


    
    
    public String getNameHeadLetter() {
		return nameHeadLetter;
	}


	public void setNameHeadLetter(String nameHeadLetter) {
		this.nameHeadLetter = nameHeadLetter;
	}


	public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getRemote_id()
    {
        return remote_id;
    }

    public void setRemote_id(long remote_id)
    {
        this.remote_id = remote_id;
    }

    public String getProvince_add()
    {
        return province_add;
    }

    public void setProvince_add(String province_add)
    {
        this.province_add = province_add;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getProfile_url()
    {
        return profile_url;
    }

    public void setProfile_url(String profile_url)
    {
        this.profile_url = profile_url;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public long getGroupId()
    {
        return groupId;
    }

    public void setGroupId(long groupId)
    {
        this.groupId = groupId;
    }

    public int getIscommon() {
		return iscommon;
	}

	public void setIscommon(int iscommon) {
		this.iscommon = iscommon;
	}

	public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getTel()
    {
        return tel;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    public String getSchool()
    {
        return school;
    }

    public void setSchool(String school)
    {
        this.school = school;
    }

    public String getClassname()
    {
        return classname;
    }

    public void setClassname(String classname)
    {
        this.classname = classname;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public List<Clazz> getClazz()
    {
        return clazz;
    }
    
    public void setClazz(List<Clazz> clazz)
    {
        this.clazz = clazz;
    }
    
    /**
     * Joins each user's toString output with commas inside "[\n" and "\n]". The length check finds
     * whether any item has been appended yet, because the buffer holds only the two opening
     * characters until then. A null list returns "", while an empty list returns "[\n\n]"; for two
     * users the result is "[\n" + a + "," + b + "\n]".
     */
    public static String parserList(List<User> users)
    {
        if(users != null)
        {
            StringBuffer sb = new StringBuffer("[\n");
            for(User item : users)
            {
                if(sb.length() > "[\n".length()) sb.append(",");
                sb.append(item.toString());
            }
            sb.append("\n]");
            return sb.toString();
        }
        return "";
    }

    /**
     * Unknown codes fall through the switch and return "", not null.
     */
    public static String getType(int type)
    {
        String label = "";
        switch (type) {
        case 1:
            label = "教师";
            break;
        case 2:
            label = "学生";
            break;
        case 3:
            label = "家长";
            break;
        }
        return label;
    }

    /**
     * Prefers name and falls back to nickname, treating both an empty value and the literal text
     * "null" as missing; if both are missing the result is "".
     */
    public static String getName(User user)
    {
        if (!TextUtils.isEmpty(user.name) && !"null".equals(user.name))
            return user.name;
        else if (!TextUtils.isEmpty(user.nickname) && !"null".equals(user.nickname))
            return user.nickname;
        return "";
    }

    /**
     * Plain concatenation, so a null sex or school shows as "null", and an unknown type leaves an
     * empty slot between two spaces.
     */
    public String getDetailInfo()
    {
        return sex + " " + getType(type) + " "+ school;
    }
    /**
     * Only students (type 2) get sex, school and class name; every other type gets just its role
     * label, which is "" for unknown codes.
     */
    public String getDetailInfo2()
    {
        return type==2?(sex + " " + school + " "+ classname):getType(type);
    }
}
