/*
 * Carries ten String values between the code that fills them and the code that reads them; each
 * has a plain getter and setter, with no parsing, checks, defaults or links between fields.
 */
package com.mellebex.thirdgpp.ts0348.resp;

/**
 * Every field starts null and stays null until its setter runs; getters hand back the same
 * reference last stored, so the format and content of each string are set entirely by the caller.
 */
public class MoDataInfo {

    private String udhl;

    private String ieia;

    private String ieidLa;

    private String spi;

    private String kic;

    private String kid;

    private String tar;

    private String cntr;

    private String pcntr;

    private String securityData;

    public String getUdhl() {
        return udhl;
    }

    public void setUdhl(String udhl) {
        this.udhl = udhl;
    }

    public String getIeia() {
        return ieia;
    }

    public void setIeia(String ieia) {
        this.ieia = ieia;
    }

    public String getIeidLa() {
        return ieidLa;
    }

    public void setIeidLa(String ieidLa) {
        this.ieidLa = ieidLa;
    }

    public String getSpi() {
        return spi;
    }

    public void setSpi(String spi) {
        this.spi = spi;
    }

    public String getKic() {
        return kic;
    }

    public void setKic(String kic) {
        this.kic = kic;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public String getTar() {
        return tar;
    }

    public void setTar(String tar) {
        this.tar = tar;
    }

    public String getCntr() {
        return cntr;
    }

    public void setCntr(String cntr) {
        this.cntr = cntr;
    }

    public String getPcntr() {
        return pcntr;
    }

    public void setPcntr(String pcntr) {
        this.pcntr = pcntr;
    }

    public String getSecurityData() {
        return securityData;
    }

    public void setSecurityData(String securityData) {
        this.securityData = securityData;
    }
}
