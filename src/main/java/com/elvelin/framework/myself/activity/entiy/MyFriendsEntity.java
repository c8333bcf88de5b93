/*
 * Holds one record as a flat set of String fields, each reachable directly as a public field and
 * also, for most fields, through a getter/setter pair. Every value is kept as a String, so any
 * numeric parsing or comparison is left to the code that reads it. Instances are Serializable, so
 * they can be written with Java serialization, for example put into an Intent extra or Bundle and
 * read back on another screen.
 */
package com.elvelin.framework.myself.activity.entiy;

import java.io.Serializable;

public class MyFriendsEntity implements Serializable{

	/**
	 * Kept fixed so instances serialized before a compatible field change still deserialize;
	 * changing it makes earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	public String seller_name;
	public String rank;
	public String mobile;
	public String downNums;
	public String level;
	public String shopName;
	public String reg_time;
	/**
	 * The capitalized field name differs from the bean property name organID derived from
	 * getOrganID/setOrganID, so tools that map by field name and tools that map by accessor see
	 * different keys.
	 */
	public String OrganID;
	public String logo_url;
	public String down1_Integral;//一级邀请店铺获得的积分
	public String down2_Integral;//二级邀请店铺获得的积分
	public String down1_Commis;//一级邀请店铺当月交易额的分成
	public String down2_Commis;//二级邀请店铺当月交易额的分成
	public String leveldis;
	public String prestige;
	public String score;
	public String isPass;
	public String state;
	public String online_offline;
	
	
	public String remarks_note;
	public String remarks_name;
	public String remarks_phone;
	
	public String getRemarks_note() {
		return remarks_note;
	}
	public void setRemarks_note(String remarks_note) {
		this.remarks_note = remarks_note;
	}
	public String getRemarks_name() {
		return remarks_name;
	}
	public void setRemarks_name(String remarks_name) {
		this.remarks_name = remarks_name;
	}
	public String getRemarks_phone() {
		return remarks_phone;
	}
	public void setRemarks_phone(String remarks_phone) {
		this.remarks_phone = remarks_phone;
	}
	public String getOnline_offline() {
		return online_offline;
	}
	public void setOnline_offline(String online_offline) {
		this.online_offline = online_offline;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getIsPass() {
		return isPass;
	}
	public void setIsPass(String isPass) {
		this.isPass = isPass;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getPrestige() {
		return prestige;
	}
	public void setPrestige(String prestige) {
		this.prestige = prestige;
	}
	public String getLeveldis() {
		return leveldis;
	}
	public void setLeveldis(String leveldis) {
		this.leveldis = leveldis;
	}
	public String getDown1_Integral() {
		return down1_Integral;
	}
	public void setDown1_Integral(String down1_Integral) {
		this.down1_Integral = down1_Integral;
	}
	public String getDown2_Integral() {
		return down2_Integral;
	}
	public void setDown2_Integral(String down2_Integral) {
		this.down2_Integral = down2_Integral;
	}
	public String getDown1_Commis() {
		return down1_Commis;
	}
	public void setDown1_Commis(String down1_Commis) {
		this.down1_Commis = down1_Commis;
	}
	public String getDown2_Commis() {
		return down2_Commis;
	}
	public void setDown2_Commis(String down2_Commis) {
		this.down2_Commis = down2_Commis;
	}
	public String getDownNums() {
		return downNums;
	}
	public void setDownNums(String downNums) {
		this.downNums = downNums;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getReg_time() {
		return reg_time;
	}
	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}
	public String getOrganID() {
		return OrganID;
	}
	/**
	 * No this. is needed here because the parameter organID and the field OrganID differ in case,
	 * so the name resolves to the field.
	 */
	public void setOrganID(String organID) {
		OrganID = organID;
	}
	public String getSeller_name() {
		return seller_name;
	}
	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getLogo_url() {
		return logo_url;
	}
	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
	/**
	 * Only returns the constant; static fields are never part of the serialized state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		// Prints the first fourteen declared fields, seller_name through leveldis; prestige,
		// score, isPass, state, online_offline and the three remarks fields do not appear, and any
		// null value prints as the text null.
		return "MyFriendsEntity [downNums=" + downNums + ", seller_name=" + seller_name + ", mobile=" + mobile + ", level=" + level + ", rank=" + rank
				+ ", shopName=" + shopName + ",reg_time=" + reg_time + ",OrganID=" + OrganID + ",logo_url=" + logo_url
				+ ", down1_Integral=" + down1_Integral + ",down2_Integral=" + down2_Integral +",down1_Commis=" + down1_Commis+",down2_Commis=" + down2_Commis+",leveldis=" + leveldis+ "]";
	}
	
}
