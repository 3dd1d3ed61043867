/*
 * Serializable holder for the fields that GpSmsResponsePackage.decoderPkg reads out of a response.
 * String fields keep slices of the hex text exactly as read. rpl and rhl hold lengths already
 * converted to hex characters, twice the byte count, and apduSize holds a parsed byte value.
 */
package com.mellebex.thirdgpp.ts0348.resp;

import java.io.Serializable;

/***
 *
 * GP smsPor 返回实体对象
 *
 */
public class AirResponseBean implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

		//响应ID
		private String rpi=null;
		
		//消息头长度
		private String udhl=null;
		
		//消息头规定
		private String ieia=null;
		
		//IEI 分割信息长度 
		private String ieidla=null;
		
		//响应数据总长度(字符个数)
		private int rpl=0;
		
		//响应头长度 
		private int rhl=0;
		
		//卡应用id 24位
		private String tar=null;
		
		//应答指令包计数器 40位
		private String cntr=null;

		//响应补位数
		private String pcntr=null;
		
		//状态码的字节长度 ,10进制
		private int apduSize=0;
		
		//响应状态码
		private String rsw=null;

		//APDU状态字
		private String wordStatus=null;

		//data 数据
		private String data=null;

		//MAC(RC/CC)
		private String mac=null;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * Four hex characters, set only when characters remain after the status count.
	 */
	public String getWordStatus() {
		return wordStatus;
	}

	public void setWordStatus(String wordStatus) {
		this.wordStatus = wordStatus;
	}

	public String getData() {
		return data;
	}



	public void setData(String data) {
		this.data = data;
	}

	public String getRpi() {
			return rpi;
		}

		public void setRpi(String rpi) {
			this.rpi = rpi;
		}

		/**
		 * A count of hex characters: the length value read from the response, times 2.
		 */
		public int getRpl() {
			return rpl;
		}

		public void setRpl(int rpl) {
			this.rpl = rpl;
		}

		/**
		 * A count of hex characters. decoderPkg subtracts the 20 characters of fixed fields from
		 * it to get the RC/CC length.
		 */
		public int getRhl() {
			return rhl;
		}

		public void setRhl(int rhl) {
			this.rhl = rhl;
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

		/**
		 * Hex text of the pad byte count. decoderPkg parses it with radix 16 and doubles it to
		 * trim the padding from decrypted data.
		 */
		public String getPcntr() {
			return pcntr;
		}

		public void setPcntr(String pcntr) {
			this.pcntr = pcntr;
		}

		public int getApduSize() {
			return apduSize;
		}

		public void setApduSize(int apduSize) {
			this.apduSize = apduSize;
		}

		public String getRsw() {
			return rsw;
		}

		public void setRsw(String rsw) {
			this.rsw = rsw;
		}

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

		public String getIeidla() {
			return ieidla;
		}

		public void setIeidla(String ieidla) {
			this.ieidla = ieidla;
		}
		
		

}
