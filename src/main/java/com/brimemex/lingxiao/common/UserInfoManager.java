/*
 * Holds account and game-role details in one lazily created shared instance, set and read through
 * plain accessors. The account, role, level, zone name, balance, party, vip and create-time fields
 * start null, and mZoneId starts at 0. The remaining string fields start as "0" or the empty
 * string. The zone id is kept both as an int and as a string, and setZoneId updates the two
 * together.
 */
package com.brimemex.lingxiao.common;

import java.util.HashMap;

public class UserInfoManager {
    private String mAccountId ;
    private String mRoleId ;
    private String mRoleName;
    private String mLv;
    private int mZoneId;
    private String mZoneName;
    private String mBalance;
    private String mPartyName ;
    private String mVip;
    private String mRoleCreateTime ;
    /**
     * These defaults mean the fields can be read before any setter runs without returning null.
     */
    private String mUnionId = "0";
    private String mProfessionId = "0";
    private String mProfessionName = "";
    private String mSex = "";
    private String mFight = "0";
    private String mUnionTitleId = "0";
    private String mUnionTitleName = "";
    private String mFriendList = "";
    /**
     * String form of mZoneId, updated only by setZoneId. It stays empty until then, even though
     * mZoneId reads 0.
     */
    private String mZoneIdStr = "";
    /**
     * Free-form key/value pairs kept beyond the fixed fields.
     */
    private HashMap<String,String> mExtendedField = new HashMap<>();

    private static  UserInfoManager instance ;
    /**
     * Lazily created single instance shared by all callers.
     */
    public static UserInfoManager GetInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return  instance;
    }
    public String getAccountId() {
        return  mAccountId ;
    }
    public void setAccountId(String id) {
        mAccountId = id ;
    }
    /**
     * Returns the field itself, not a copy, so a caller's changes show up in later reads and in
     * toString.
     */
    public HashMap<String,String> getExtendedField() {
        return  mExtendedField;
    }
    /**
     * A repeated key replaces its earlier value, as HashMap.put does.
     */
    public void setExtendedField (String key , String value) {
        mExtendedField.put(key,value);

    }
    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        this.mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        this.mRoleName = roleName;
    }

    public String getLv() {
        return mLv;
    }

    public void setLv(String lv) {
        this.mLv = lv;
    }

    public int getZoneId() {
        return mZoneId;
    }

    /**
     * Keeps the string form in step, so setting zone 12 makes getZoneIdStr return "12".
     */
    public void setZoneId(int zoneId) {
        this.mZoneId = zoneId;
        mZoneIdStr = String.valueOf(zoneId) ;
    }
    public String getZoneIdStr() {
        return  mZoneIdStr ;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public void setZoneName(String zoneName) {
        this.mZoneName = zoneName;
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        this.mBalance = balance;
    }

    public String getPartyName() {
        return mPartyName;
    }

    public void setPartyName(String partyName) {
        this.mPartyName = partyName;
    }

    public String getVip() {
        return mVip;
    }

    public void setVip(String vip) {
        this.mVip = vip;
    }

    public String getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.mRoleCreateTime = roleCreateTime;
    }
    public String getUnionId() {
        return  mUnionId ;
    }
    public void setUnionId (String value) {
        mUnionId = value ;
    }
    public String getProfessionId() {
        return mProfessionId;
    }

    public void setProfessionId(String mProfessionId) {
        this.mProfessionId = mProfessionId;
    }

    public String getProfessionName() {
        return mProfessionName;
    }

    public void setProfessionName(String mProfessionName) {
        this.mProfessionName = mProfessionName;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String mSex) {
        this.mSex = mSex;
    }

    public String getFight() {
        return mFight;
    }

    public void setFight(String mFight) {
        this.mFight = mFight;
    }

    public String getUnionTitleId() {
        return mUnionTitleId;
    }

    public void setUnionTitleId(String mUnionTitleId) {
        this.mUnionTitleId = mUnionTitleId;
    }

    public String getUnionTitleName() {
        return mUnionTitleName;
    }

    public void setUnionTitleName(String mUnionTitleName) {
        this.mUnionTitleName = mUnionTitleName;
    }

    public String getFriendList() {
        return mFriendList;
    }

    public void setFriendList(String friendList) {
        this.mFriendList = friendList;
    }

    /**
     * Lists the role fields and the extended map. The account id, union, profession, sex, fight,
     * title, friend list and zone-string fields are left out.
     */
    @Override
    public String toString() {
        return "OneSDKUserInfo{" +
                "mRoleId='" + mRoleId + '\'' +
                ", mRoleName='" + mRoleName + '\'' +
                ", mLv='" + mLv + '\'' +
                ", mZoneId=" + mZoneId +
                ", mZoneName='" + mZoneName + '\'' +
                ", mBalance='" + mBalance + '\'' +
                ", mPartyName='" + mPartyName + '\'' +
                ", mVip='" + mVip + '\'' +
                ", mRoleCreateTime='" + mRoleCreateTime + '\'' +
                ", mExtendedField=" + mExtendedField +
                '}';
    }
}
