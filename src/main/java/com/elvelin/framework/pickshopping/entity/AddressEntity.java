/*
 * Holds one delivery address as public fields with matching getters and setters. It is
 * Serializable, so a whole address can be passed between components. Province, City and Area hold
 * ids, while ProvinceName, CityName and AreaName hold display names. province_name is a second,
 * separate province name field with its own accessors. checked is a boolean flag with isChecked
 * and setChecked. Every other value, including Default, is kept as a String.
 */
package com.elvelin.framework.pickshopping.entity;

import java.io.Serializable;

public class AddressEntity implements Serializable{
	/**
	 * Fixed so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	//收货地址ID
    public String ID;
    //省ID
    public String Province;
    //市ID
    public String City;
    //区ID
    public String Area;
    //收货人姓名
    public String AcceptName;
    //国家ID
    public String Country;
    //邮政编码
    public String Zip;
    //电话号码
    public String Telphone;
    //详细地址
    public String Address;
    //手机号
    public String Mobile;
    //是否默认地址
    public String Default;
    public String postscript;
    //省
    public String ProvinceName;
    //市
    public String CityName;
    //区
    public String AreaName;
    /**
     * Plain UI flag that does not depend on any other field.
     */
    public boolean checked;
    
    /**
     * Set and read independently of ProvinceName; neither field updates the other.
     */
    public String province_name;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public String getAcceptName() {
		return AcceptName;
	}

	public void setAcceptName(String acceptName) {
		AcceptName = acceptName;
	}

	public String getZip() {
		return Zip;
	}

	public void setZip(String zip) {
		Zip = zip;
	}

	public String getTelphone() {
		return Telphone;
	}

	public void setTelphone(String telphone) {
		Telphone = telphone;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getDefault() {
		return Default;
	}

	/**
	 * The parameter is named default2 because default is a Java keyword.
	 */
	public void setDefault(String default2) {
		Default = default2;
	}

	public String getPostscript() {
		return postscript;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	@Override
	public String toString() {
		// Prints every field except province_name.
		return "AddressEntity [ID=" + ID + ", AcceptName=" + AcceptName
				+ ", Zip=" + Zip + ", Telphone=" + Telphone + ", Province="
				+ Province + ", Area=" + Area + ", Country=" + Country
				+ ", Address=" + Address + ", Mobile=" + Mobile + ", Default="
				+ Default + ", postscript=" + postscript + ", ProvinceName="
				+ ProvinceName + ", CityName=" + CityName + ", AreaName="
				+ AreaName + ", City=" + City + ", checked=" + checked + "]";
	}
	
	
}
