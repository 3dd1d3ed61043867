package com.mellebex.thirdgpp.ts0348;

import com.mellebex.util.CrbUtil;

import java.io.Serializable;

/**
 * 描述CAT_TP宿主通道协议（TS0348）规范中的命令头对象和方法 
 */
public class CommandHeader implements Serializable{
	private static final long serialVersionUID=1L;

	//spi：0-1
	byte[] spi=new byte[2];
	//kic:2
	byte kic;
	//kid:3
	byte kid;
	//tar:4-6
	byte[] tar=new byte[3];
	//cntr:7-11
	byte[] cntr=new byte[5];
	//pcntr：12	
	byte pcntr;
	//rc/cc/ds:13-
	byte[] rc_cc_ds=new byte[0];

	/**
	 * 构造函数
	 */
	public CommandHeader(){

	}

	/**
	 * 构造函数，将字节数组封装为CAT_TP命令头对象
	 * 
	 * @param ba
	 *            源字节数组
	 * @param baOff
	 *            起始偏移
	 * @param baLen
	 *            长度
	 */
	public CommandHeader(byte[] ba,int baOff,int baLen){
		// Fields are filled only as far as the input reaches. _count is baLen clipped to the bytes
		// after baOff, and it is 0 for a null array. Fields not reached keep their defaults.
		int _count=0;
		if(ba!=null){
			if((baOff+baLen)>ba.length){
				_count=ba.length-baOff;
			}else{
				_count=baLen;
			}
		}
		// With more than 13 bytes, everything from offset 13 becomes rc/cc/ds, so its length
		// follows the input.
		if(_count>13){
			//注意：13=sizeof(spi)+sizeof(kic)+sizeof(kid)+sizeof(tar)+
			//sizeof(cntr)+sizeof(pcntr)
			this.rc_cc_ds=new byte[_count-13];
			System.arraycopy(ba,baOff+13,this.rc_cc_ds,0,this.rc_cc_ds.length);
			this.pcntr=ba[baOff+12];
			System.arraycopy(ba,baOff+7,this.cntr,0,5);
			System.arraycopy(ba,baOff+4,this.tar,0,3);
			this.kid=ba[baOff+3];
			this.kic=ba[baOff+2];
			System.arraycopy(ba,baOff,this.spi,0,2);
		}else if(_count==13){
			this.pcntr=ba[baOff+12];
			System.arraycopy(ba,baOff+7,this.cntr,0,5);
			System.arraycopy(ba,baOff+4,this.tar,0,3);
			this.kid=ba[baOff+3];
			this.kic=ba[baOff+2];
			System.arraycopy(ba,baOff,this.spi,0,2);
		}else if(_count==12){
			System.arraycopy(ba,baOff+7,this.cntr,0,5);
			System.arraycopy(ba,baOff+4,this.tar,0,3);
			this.kid=ba[baOff+3];
			this.kic=ba[baOff+2];
			System.arraycopy(ba,baOff,this.spi,0,2);
		}else if(_count>=7){
			System.arraycopy(ba,baOff+4,this.tar,0,3);
			this.kid=ba[baOff+3];
			this.kic=ba[baOff+2];
			System.arraycopy(ba,baOff,this.spi,0,2);
		}else if(_count>=4){
			this.kid=ba[baOff+3];
			this.kic=ba[baOff+2];
			System.arraycopy(ba,baOff,this.spi,0,2);
		}else if(_count==3){
			this.kic=ba[baOff+2];
			System.arraycopy(ba,baOff,this.spi,0,2);
		}else if(_count==2){
			System.arraycopy(ba,baOff,this.spi,0,2);
		}
	}

	/**
	 * 将CAT_TP命令头对象转为字节数组
	 * 
	 * @return 命令头字节数组
	 */
	public byte[] toByteArray(){
		// A null rc/cc/ds yields the 13-byte header. spi, tar and cntr must hold at least 2, 3 and
		// 5 bytes, because the setters do not check.
		byte[] _ba=null;
		if(this.rc_cc_ds==null){
			_ba=new byte[13];
		}else{
			_ba=new byte[13+this.rc_cc_ds.length];
			System.arraycopy(this.rc_cc_ds,0,_ba,13,this.rc_cc_ds.length);
		}
		System.arraycopy(this.spi,0,_ba,0,2);
		_ba[2]=this.kic;
		_ba[3]=this.kid;
		System.arraycopy(this.tar,0,_ba,4,3);
		System.arraycopy(this.cntr,0,_ba,7,5);
		_ba[12]=this.pcntr;
		return _ba;
	}

	/**
	 * The getters return the stored arrays, so changes made by a caller alter this header.
	 */
	public byte[] getSpi(){
		return spi;
	}

	public void setSpi(byte[] spi){
		this.spi=spi;
	}

	public byte getKic(){
		return kic;
	}

	public void setKic(byte kic){
		this.kic=kic;
	}

	public byte getKid(){
		return kid;
	}

	public void setKid(byte kid){
		this.kid=kid;
	}

	public byte[] getTar(){
		return tar;
	}

	public void setTar(byte[] tar){
		this.tar=tar;
	}

	public byte[] getCntr(){
		return cntr;
	}

	public void setCntr(byte[] cntr){
		this.cntr=cntr;
	}

	public byte getPcntr(){
		return pcntr;
	}

	public void setPcntr(byte pcntr){
		this.pcntr=pcntr;
	}

	public byte[] getRc_cc_ds(){
		return rc_cc_ds;
	}

	public void setRc_cc_ds(byte[] rc_cc_ds){
		this.rc_cc_ds=rc_cc_ds;
	}

	/**
	 * 获取命令头长度（固定13+macLen）
	 * 
	 * @return 命令头长度
	 */
	public int getChl(){
		// This value is written as the CHL byte, for example 21 for an 8-byte MAC.
		return 13+(this.rc_cc_ds==null?0:this.rc_cc_ds.length);
	}

	/**
	 * 设置安全类型
	 * 
	 * @param v
	 *            00:无安全 01:认证 10:认证和抗否认 11:加密和认证
	 */
	public void setSecureType(int v){
		// In spi[0], bits 0-1 hold the secure type, bit 2 ciphering, and bits 3-4 counter usage.
		// Each setter masks its value to its bits and keeps the others.
		this.spi[0]=(byte)((byte)(v&0X03)|(byte)(this.spi[0]&0XFC));
	}

	/**
	 * 获取安全类型：0：无安全,1：认证，2：认证和抗否认，3：加密和认证
	 * 
	 * @return 安全类型
	 */
	public int getSecureType(){
		return this.spi[0]&0X03;
	}

	/**
	 * 设置是否加密，若加密，pcntr需要进行有效设置
	 * 
	 * @param b
	 *            true:加密，false:不加密
	 */
	public void setCiphering(boolean b){
		byte _v=0X00;
		if(b){
			_v=0X04;
		}
		this.spi[0]=(byte)(_v|(byte)(this.spi[0]&0XFB));
	}

	/**
	 * 获取是否加密
	 * 
	 * @return true:加密，false:不加密
	 */
	public boolean getCiphering(){
		if((this.spi[0]&0X04)==0X04){
			return true;
		}
		return false;
	}

	/**
	 * 设置支持的计数器使用类型
	 * 
	 * @param v
	 *            00:不支持 01:累计 10:计时 11:递减利用
	 */
	public void setCounterUsage(int v){
		// Example: v = 2 gives (2&3)<<3 = 0x10, which sets bit 4 and clears bit 3.
		this.spi[0]=(byte)((byte)((v&0X03)<<3)|(byte)(this.spi[0]&0XE7));
	}

	/**
	 * 获取支持的计数器使用类型
	 * 
	 * @return 计数器使用类型
	 */
	public int getCounterUsage(){
		return (this.spi[0]>>>3)&0X03;
	}

	/**
	 * 设置PoR响应中支持的重放防御类型
	 * 
	 * @param v
	 *            00:不支持 01:3ff-03-00 10:3ff-02-00 11:3ff-07-00
	 */
	public void setPoRReplay(int v){
		// In spi[1], bits 0-1 hold PoR replay, bits 2-3 the PoR secure type, bit 4 PoR ciphering,
		// and bit 5 the PoR SMS type.
		this.spi[1]=(byte)((byte)(v&0X03)|(byte)(this.spi[1]&0XFC));
	}

	/**
	 * 获取PoR响应中支持的重放防御类型
	 * 
	 * @return 重放防御类型
	 */
	public int getPoRReplay(){
		return this.spi[1]&0X03;
	}

	/**
	 * 设置PoR响应中的安全类型
	 * 
	 * @param v
	 *            00:不支持 01:认证和抗否认 10:加密和抗否认 11:加密、认证和抗否认
	 */
	public void setPoRSecureType(int v){
		this.spi[1]=(byte)((byte)((v&0X03)<<2)|(byte)(this.spi[1]&0XF3));
	}


	/**
	 * 获取PoR响应中的安全类型
	 * 
	 * @return PoR安全类型
	 */
	public int getPoRSecureType(){
		return (this.spi[1]>>>2)&0X03;
	}

	/**
	 * 设置是否支持加密-PoR类型
	 * 
	 * @param b
	 *            true:支持,false：不支持
	 */
	public void setPoRCiphering(boolean b){
		byte _v=0X00;
		if(b){
			_v=0X10;
		}
		this.spi[1]=(byte)(_v|(byte)(this.spi[1]&0XEF));
	}

	/**
	 * 获取是否支持加密-PoR类型
	 * 
	 * @return true:支持,false：不支持
	 */
	public boolean getPoRCiphering(){
		if((this.spi[1]&0X10)==0X10){
			return true;
		}
		return false;
	}

	/**
	 * 设置PoR响应邮件格式
	 * 
	 * @param b
	 *            false:CAT_TP格式，true：3GPP 23.040格式
	 */
	public void setPoRSmsType(boolean b){
		byte _v=0X00;
		if(b){
			_v=0X20;
		}
		this.spi[1]=(byte)(_v|(byte)(this.spi[1]&0XDF));
	}

	/**
	 * 获取PoR响应邮件格式,false:CAT_TP格式，true：3GPP 23.040格式
	 */
	public boolean getPoRSmsType(){
		if((this.spi[1]&0X20)==0X20){
			return true;
		}
		return false;
	}

	/*
	 * 设置KIc算法密钥参数
	 */
	/**
	 * 设置KIc算法
	 * 
	 * @param v
	 *            00:无安全 01:DES 10:DES 11:DES
	 */
	public void setKicAlgorithm(int v){
		// In kic, bits 0-1 hold the algorithm, bits 2-3 the mode and bits 4-7 the key index. kid
		// uses the same layout.
		this.kic=(byte)((byte)(v&0X03)|(byte)(this.kic&0XFC));
	}

	/**
	 * 获取KIc算法
	 * 
	 * @return KIc算法
	 */
	public int getKicAlgorithm(){
		return this.kic&0X03;
	}

	/**
	 * 设置KIc工作模式
	 * 
	 * @param v
	 *            00:DES CBC 01:3DES CBC 10:3DES CBC 11:DES ECB
	 */
	public void setKicMode(int v){
		this.kic=(byte)((byte)((v&0X03)<<2)|(byte)(this.kic&0XF3));
	}

	/**
	 * 获取Kic加密模式
	 * 
	 * @return KIc工作模式
	 */
	public int getKicMode(){
		// The byte widens with sign extension before >>>, so the mask keeps the result in 0-3.
		return (this.kic>>>2)&0X03;
	}

	/**
	 * 设置KIc密钥
	 * 
	 * @param v
	 *            xxHH key={c9:0~a,b~f}
	 */
	public void setKicKey(int v){
		this.kic=(byte)((byte)((v&0X0F)<<4)|(byte)(this.kic&0X0F));
	}

	/**
	 * 获取KIc密钥
	 * 
	 * @return KIc密钥索引
	 */
	public int getKicKey(){
		// Example: kic 0xA5 widens to 0xFFFFFFA5, shifts to 0x0FFFFFFA, and masks to 0xA.
		return (this.kic>>>4)&0X0F;
	}

	/*
	 * 设置KID算法密钥参数
	 */
	/**
	 * 设置KID算法
	 * 
	 * @param v
	 *            00:无安全 01:DES 10:DES 11:DES
	 */
	public void setKidAlgorithm(int v){
		this.kid=(byte)((byte)(v&0X03)|(byte)(this.kid&0XFC));
	}

	/**
	 * 获取kid算法
	 * 
	 * @return KID算法
	 */
	public int getKidAlgorithm(){
		return this.kid&0X03;
	}

	/**
	 * 设置KID工作模式
	 * 
	 * @param v
	 *            00:DES CBC 01:3DES CBC 10:3DES CBC
	 */
	public void setKidMode(int v){
		this.kid=(byte)((byte)((v&0X03)<<2)|(byte)(this.kid&0XF3));
	}

	/**
	 * 获取KID算法的加密模式
	 * 
	 * @return KID工作模式
	 */
	public int getKidMode(){
		return (this.kid>>>2)&0X03;
	}

	/**
	 * 设置KID密钥
	 * 
	 * @param v
	 *            xxHH key={c9:0~a,b~f}
	 */
	public void setKidKey(int v){
		this.kid=(byte)((byte)((v&0X0F)<<4)|(byte)(this.kid&0X0F));
	}

	/**
	 * 获取KID密钥
	 * 
	 * @return KID密钥索引
	 */
	public int getKidKey(){
		return (this.kid>>>4)&0X0F;
	}

	@Override
	public String toString(){
		return "CommandHeader [spi=" +CrbUtil.ba2HexString(spi) +
				", kic=" +kic +", kid=" +kid +", tar=" +CrbUtil.ba2HexString(tar) +
				", cntr=" +CrbUtil.ba2HexString(cntr) +
				", pcntr=" +pcntr +", rc_cc_ds=" +CrbUtil.ba2HexString(rc_cc_ds) +
				"]";
	}
}
