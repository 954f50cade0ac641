/*
 * A plain holder for one merchant's fields, with a getter and setter for each and no validation.
 * Any string field not yet set reads as null, and maxInstallments and partnerId read as 0. A
 * setter overwrites the previous value, and a setter accepts null too. Nothing in the class links
 * its fields, so callers must fill them in whatever order suits them. Because it has no
 * constructor arguments, an instance made with new is empty until every needed setter has run.
 */
package com.cynevo.libgsurfsc3;

/**
 * Holder for merchant data, filled by GsurfSC3 from the native core after each successful load.
 */
public class GsurfSC3Merchant {
    private String name;
    private String address;
    private String city;
    private String state;
    private String cnpj;
    private String phone;
    private String email;
    private String merchantCode;
    private int    maxInstallments;
    private int    partnerId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public int getMaxInstallments() {
        return maxInstallments;
    }

    public void setMaxInstallments(int maxInstallments) {
        this.maxInstallments = maxInstallments;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }
}
