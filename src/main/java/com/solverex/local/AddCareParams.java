package com.solverex.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solverex.util.SPKeys;
import com.solverex.util.SharedPrefsUtils;

/**
 * The care a new user enters before registering. The add-care form saves it, and the register
 * screen reads it back and sends it with the registration. It is kept as JSON in the common
 * preferences under key_add_care_param. The values are the strings the form shows and sends.
 */
public class AddCareParams {
    private String nickName;
    private String gender;
    private String birthYear;
    private String height;
    private String weight;
    private String bgstage;
    private String followType;
    private boolean isdefault;

    /**
     * @return the saved params, or null when none were saved
     */
    public static AddCareParams readObject() {
        String json = SharedPrefsUtils.getString3(SPKeys.KEY_ADD_CARE_PARAM, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, AddCareParams.class);
    }

    public void saveObject() {
        SharedPrefsUtils.saveString(SPKeys.KEY_ADD_CARE_PARAM, new Gson().toJson(this));
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * The blood sugar stage.
     */
    public String getBgstage() {
        return bgstage;
    }

    public void setBgstage(String bgstage) {
        this.bgstage = bgstage;
    }

    /**
     * Who the care is to the user.
     */
    public String getFollowType() {
        return followType;
    }

    public void setFollowType(String followType) {
        this.followType = followType;
    }

    /**
     * Whether the care becomes the default care.
     */
    public boolean isdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }
}
