/*
 * Decodes a secured response, given as hex text and received over SMS (downway 1) or CAT-TP
 * (downway 3), into an AirResponseBean. decoderSMSForPorPkg is the entry point: a single response
 * is parsed as it is, while several SMS segments are first ordered and joined by
 * decoderRankedSMSPor. decoderPkg walks the text with an offset counted in hex characters. It
 * decrypts everything after the TAR when the SPI asks for it, and checks the RC/CC with checkCC
 * before reading the status and data. The data field is shared: the entry methods set it and
 * decryption overwrites it.
 */
package com.mellebex.thirdgpp.ts0348.resp;

import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class GpSmsResponsePackage {
	
	//smsPor附加指令类型
	 public static final int SMS_DOWNWAY=1;
	 
	//catTp附加指令类型
	 public static final int CAT_TP_DOWNWAY=3;
	 
	//指令头
	private CommandHeader header=null;
	
	//下行指令	：SMS-1	CAT-TP-3 
	private int downway=0;
	
	//返回的指令 ( CAT-TP 多条返回)
	private List<String> responseList=null;
	
	//data
	private String data=null;
	
	//kic密钥
	private String kicKey=null;
	
	//kidKey密钥
    private String kidKey=null;
	
	//cc key 补位算法
	private String padding="00";
	
	/**
	 * 构造函数
	 * @param spi
	 * @param kic
	 * @param kid
	 * @param responseData
	 * @param kicKey
	 * @param kidKey
	 * @param downway
	 * @throws Exception
	 */
	public GpSmsResponsePackage(String spi,String kic,String kid,List<String> responseData,String kicKey,String kidKey,int downway)throws Exception {
        // Keys stay as hex text and are converted at each use. The list reference is stored and
        // not read until decoding.
        this.header=new CommandHeader(spi,kic,kid);
        this.downway=downway;
        this.kicKey=kicKey;
        this.kidKey=kidKey;
        this.responseList=responseData;
	}



	/**
	 * 解析 SmsPor 数据
	 */
	private AirResponseBean decoderPkg()throws Exception{
		AirResponseBean resBean=null;
		try {  
			resBean=new AirResponseBean();
			int len=0;
			
			
			//CAT-TP 响应ID
			if(this.downway==CAT_TP_DOWNWAY){
				resBean.setRpi(data.substring(0, 2));
			}
			
			//SMS的附加指令
			if(this.downway==SMS_DOWNWAY){
				resBean.setUdhl(data.substring(0, 2));
				resBean.setIeia(data.substring(2, 4));
				resBean.setIeidla(data.substring(4, 6));
				len+=6;
			}
			
			// For CAT-TP, 81 means one length byte follows, 82 means two, and any other value is
			// the length itself; SMS always uses two length bytes. rpl is stored in hex characters
			// and does not bound the parse.
			if(this.downway==CAT_TP_DOWNWAY){
				//判断长度占用字节 rpl
				if(data.substring(2, 4).equals("81")){
					resBean.setRpl(Integer.parseInt(data.substring(4, 6), 16)*2);
					len+=6;
				}else if(data.substring(2, 4).equals("82")){
					resBean.setRpl(Integer.parseInt(data.substring(4, 8), 16)*2);
					len+=8;
				}else{
					resBean.setRpl(Integer.parseInt(data.substring(2, 4), 16)*2);
					len+=4;
				}
			}else if(this.downway==SMS_DOWNWAY){
				resBean.setRpl(Integer.parseInt(data.substring(len, len+4), 16)*2);
				len+=4;
			}
			
			
			resBean.setRhl(Integer.parseInt(data.substring(len, len+2), 16)*2);
			len+=2;
			resBean.setTar(data.substring(len, len+6));
			len+=6;
			//判断是否加密 并进行解密
			if(this.header.isEnc()){
				// CNTR and every later field are read from the decrypted text.
				data=data.substring(0, len)+decryptData(data.substring(len));
			}
			
			resBean.setCntr(data.substring(len, len+10));
			len+=10;
			resBean.setPcntr(data.substring(len, len+2));
			len+=2;
			resBean.setRsw(data.substring(len, len+2));
			len+=2;
			//如果长度大于len说明还有数据域
			if(len<data.length()){
				//0代表没有MAC,1代表有   2,3 代表有 RC/CC
				if(this.header.getSecSpi()!=0){
					//getRhl 为1个字节 +1字节 0x80+ RC/CC的长度
					//如果RC/CC 数据域为空 则Rhl=0x14
					if(resBean.getRhl()==20){
						// An RHL of exactly 10 bytes leaves no room for the RC/CC that a nonzero
						// SPI security level requires, so decoding stops here.
						throw new Exception("\ufffd\ufffd\u04e6\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdMAC\ufffd\ufffd\u03e2!");
					}
					//RC/CC的长度
					int macLen=resBean.getRhl()-20;
					resBean.setMac(data.substring(len,len+macLen ));
					String tempData=null;
					
					//SMS方式去掉前3个字节的用户数据头
					if(this.downway==CAT_TP_DOWNWAY){
						// The CC input is the text with the CC cut out. In SMS mode the 6 header
						// characters read first are dropped as well.
						tempData=data.substring(0, len)+data.substring(len+macLen);
					}else if(this.downway==SMS_DOWNWAY){
						tempData=data.substring(6, len)+data.substring(len+macLen);
					}
				
					//检验CC
					if(!checkCC(resBean.getMac(),tempData,padding,macLen)){
						throw new Exception("CC验证失败!");
					}
					len+=macLen;
				}
				//状态字节数
				resBean.setApduSize(Integer.parseInt(data.substring(len, len+2), 16));
				len+=2;
				if(len!=data.length()){
					resBean.setWordStatus(data.substring(len, len+4));
					len+=4;
				}
				if(len!=data.length()){
					if(this.header.isEnc()){
						// When the response is encrypted, the pad count is doubled to hex
						// characters and cut from the end. For example, a pad count of 05 drops 10
						// characters.
						resBean.setData(data.substring(len,data.length()-(Integer.parseInt(resBean.getPcntr(),16)*2)));
					}else{
						resBean.setData(data.substring(len));
					}
				}
			}
			return resBean;
		}catch (Exception ex) {  
			ex.printStackTrace(); 
			throw ex;
		}  
	}
	
	/**
	 * 解析有序的SMS-PRO数据包
	 * @return
	 */
	private AirResponseBean decoderRankedSMSPor()throws Exception{
		 AirResponseBean resBean=null;
		 try {	
			 String[] tempArr=new String[this.responseList.size()];
			 for(int i=0;i<this.responseList.size();i++){
				 String resData=this.responseList.get(i);
				 // A 0700 segment goes to slot 0, and a 0500 segment goes to the slot given by its
				 // sixth byte minus 1; for example, index 02 lands in slot 1. A segment with
				 // neither prefix leaves a null slot and the join throws. An index beyond the list
				 // size throws, and a repeated index overwrites the earlier segment.
				 if(resData.substring(0, 4).equals("0700")){
					tempArr[0]=resData; 
				 }else if(resData.substring(0, 4).equals("0500")){
					 int smsIndex=Integer.parseInt(resData.substring(10, 12), 16);
					 tempArr[smsIndex-1]=resData;
				 }
			 }
			 
			 // decoderPkg in SMS mode reads the fixed 3-byte prefix as its 6-character header.
			 // After the prefix, the first segment loses its first 8 bytes and each later segment
			 // loses its first 6.
			 StringBuffer sb=new StringBuffer("027100");
			 for(int i=0;i<tempArr.length;i++){
				 if(i==0){
					 sb.append(tempArr[i].substring(16));
				 }else{
					 sb.append(tempArr[i].substring(12));
				 }
			 }
			 this.data=sb.toString();
			 resBean= decoderPkg();
		} catch (Exception ex) {
			ex.printStackTrace(); 
			throw ex;
		}
		return resBean;
	}
	
	
	/**
	 * SMS-PRO data域 返回解析
	 * @return AirResponseBean
	 * @throws Exception
	 */
	public AirResponseBean decoderSMSForPorPkg()throws Exception{
		if(this.responseList==null||this.responseList.size()==0){
			throw new Exception("\ufffd\ufffd\u0772\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd!");
		}
		if(this.responseList.size()==1){
			this.data=this.responseList.get(0);
			return decoderPkg();
		}else{
			//当前需要做有序排列
			return decoderRankedSMSPor();
		}
	}
	
	
	
	
	/**
	 * 解密数据
	 * @param data
	 * @return
	 */
	private String decryptData(String data)throws Exception{
		String decData=null;
		try {
			// The KIC algorithm must be 0 or 1. The mode bits then pick DES-CBC (0), triple-DES
			// CBC (1 or 2) or DES-ECB (3), and the CBC cases use a zero ICV.
			if(this.header.getKicAlgorithm()!=1&&this.header.getKicAlgorithm()!=0){
				throw new Exception("\ufffd\ufffd\u0427\ufffd\ufffd\ufffd\u3de8!");
			}
			byte[] icv = new byte[8];  
			byte[] dec=null;
			switch (this.header.getKicAlgorithmMode()) { 
			//加密方式 DES-CBC  + 没有填充方式
			case 0:
				dec= Cryptographic.des(CrbUtil.hexString2Ba(this.kicKey),CrbUtil.hexString2Ba(data),Cipher.DECRYPT_MODE,"CBC",null,icv);
				decData=CrbUtil.ba2HexString(dec);
				break;
			case 1:
			case 2:
				//加密方式3DES-CBC  + 没有填充方式
				dec= Cryptographic.tripleDes(CrbUtil.hexString2Ba(this.kicKey),CrbUtil.hexString2Ba(data),Cipher.DECRYPT_MODE,"CBC",null,icv);
				decData=CrbUtil.ba2HexString(dec);
				break;
			case 3:
				//加密方式DES-ECB  + 没有填充方式				
				dec= Cryptographic.des(CrbUtil.hexString2Ba(this.kicKey),CrbUtil.hexString2Ba(data),Cipher.DECRYPT_MODE,"ECB",null,null);
				decData=CrbUtil.ba2HexString(dec);
				break;
			default:
				throw new Exception("\ufffd\ufffd\u0427\ufffd\ufffddes\u0123\u02bd");
			}
		} catch (Exception ex) {
			ex.printStackTrace(); 
			throw ex;
		}
		// The result is uppercased because checkCC compares mac against uppercase hex, and when
		// encryption is on, that mac slice is cut from this text.
		return decData!=null?decData.toUpperCase():null;
	}
	
	
	/**
	 * CC验证
	 * @param mac
	 * @param data
	 * @param padding
	 * @param macLen
	 * @return
	 */
	private boolean checkCC(String mac,String data,String padding,int macLen){
		try {
			String temp=null;
			byte[] icv = new byte[8];  
			byte[] tempB=null;
			// Only secSpi 0, which skips the check, and secSpi 2 can return true. Values 1 and 3
			// reach the final false, and any exception, such as the one KID mode 3 raises, also
			// yields false.
			if(this.header.getSecSpi()==0){
				//无验证状态 
				return true;
			}else if(this.header.getSecSpi()==1){
			}else if(this.header.getSecSpi()==2){
				switch (this.header.getKidAlgorithmMode()) { 
					//加密方式 DES-CBC  + 没有填充方式
					case 0:
						// The padded data is encrypted in CBC mode with a zero ICV. The last
						// macLen hex characters of the result, the tail of the final block, are
						// then compared byte for byte with mac.
						tempB= Cryptographic.des(CrbUtil.hexString2Ba(this.kidKey),CrbUtil.hexString2Ba(dataPadding(data,padding)),Cipher.ENCRYPT_MODE,"CBC",null,icv);
						temp=CrbUtil.ba2HexString(tempB).toUpperCase();
						return MessageDigest.isEqual(mac.getBytes(), temp.substring(temp.length()-macLen).getBytes());
					case 1:
					case 2:
						//加密方式3DES-CBC  + 没有填充方式
						tempB= Cryptographic.tripleDes(CrbUtil.hexString2Ba(this.kidKey),CrbUtil.hexString2Ba(dataPadding(data,padding)),Cipher.ENCRYPT_MODE,"CBC",null,icv);
						temp=CrbUtil.ba2HexString(tempB).toUpperCase();
						return MessageDigest.isEqual(mac.getBytes(), temp.substring(temp.length()-macLen).getBytes());
					default:
						throw new Exception("CC\ufffd\ufffd\ufffd\ufffd\u0427\ufffd\ufffdDES\ufffd\u3de8\u0123\u02bd!");
						
				}
			}else{
				this.header.getSecSpi();
			}
			return false;
		} catch (Exception ex) {
			ex.printStackTrace(); 
			return false;
		}
	}
	
	
	
	
	/**
	 * 进行数据补位操作
	 * @param data
	 * @param padding
	 * @return
	 */
	private String dataPadding(String data,String padding){
		try {
			StringBuffer sb=new StringBuffer(data);
			// Pads to whole 8-byte blocks, 16 hex characters each, by appending (16-len)/2 copies
			// of padding. For example, 34 characters leave a remainder of 2, so 7 copies of 00
			// bring the total to 48.
			int len=data.length()%16;
			if(len==0){
				return sb.toString();
			}else{
				len = (16-len)/2;
				for(int i=0;i<len;i++){
					sb.append(padding);
				}
			}
			return sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace(); 
		return null;
		}
	}
	
	
	
	
	
	
	public static void main(String[] args)throws Exception {
		List<String> list=new ArrayList<String>();
		//测试密钥占位
		byte[] kidKey=new byte[16];
		byte[] kicKey=new byte[16];
		list.add("027100007C125103012096F832B126C7ABC1230BAA3E4A40EACB8F274AF7A2B233B81E3D0931170374CBCE9700AB6F04C7A0228C54F8C29CEB6BF045C978C3B786EC4A800A7793E77775D5C666CBF1659E7E610E4424B8ECD3DF83782D721958B8A62F8EAF45B54E9F486ACA2A92386EB5AB29BC74C297EAB49075530B18C3C030");
		// For SPI 0639, 0x39 has bit 0x10 set, so the body is decrypted, and (0x39>>>2)&3 is 2, so
		// the CC is checked. KIC and KID 15 give algorithm 1 and mode 1, which is triple-DES CBC.
		GpSmsResponsePackage gp=new GpSmsResponsePackage("0639", "15", "15", list,CrbUtil.ba2HexString(kicKey), CrbUtil.ba2HexString(kidKey),1);
		AirResponseBean air=gp.decoderSMSForPorPkg();
		String data =   air.getData();
		// Puts the status count, as one hex byte, and the word status in front of the data for
		// printing.
		data=CrbUtil.long2HexString(air.getApduSize(),1)+air.getWordStatus()+data;
	 
		System.out.println(air.getData());
		System.out.println(data);
	}
	
	
	 

}
