/*
 * Holds a response header laid out as tar (3 bytes), cntr (5), pcntr (1), a status code (1) and a
 * variable-length rc/cc/ds tail, and converts between that byte layout and its fields. The slice
 * constructor reads the fields at fixed offsets, toByteArray writes them back at the same offsets,
 * and getRhl gives the length that results.
 */
package com.mellebex.thirdgpp.ts0348;

public class ResponseHeader{

	//tar:0-2
	byte[] tar=new byte[3];
	//cntr:3-7
	byte[] cntr=new byte[5];
	//pcntr:8	
	byte pcntr;
	//statusCode:9	
	byte statusCode;
	//rc/cc/ds:10-
	byte[] rc_cc_ds=new byte[0];

	/**
	 * 构造函数
	 */
	public ResponseHeader(){

	}

	/**
	 * 构造函数，将字节数组封装为CAT_TP响应头对象
	 * 
	 * @param ba
	 *            源字节数组
	 * @param baOff
	 *            起始偏移
	 * @param baLen
	 *            长度
	 */
	public ResponseHeader(byte[] ba,int baOff,int baLen){
		// _count is clamped to the bytes actually left after baOff. A null array gives 0 and
		// leaves every field at its default.
		int _count=0;
		if(ba!=null){
			if((baOff+baLen)>ba.length){
				_count=ba.length-baOff;
			}else{
				_count=baLen;
			}
		}
		// Only whole leading fields are read. For example, 5 bytes fill tar alone, since cntr
		// needs 8, and any bytes past 10 become rc/cc/ds.
		if(_count>10){
			//注意：10=sizeof(tar)+sizeof(cntr)+sizeof(pcntr)+sizeof(statusCode)
			this.rc_cc_ds=new byte[_count-10];
			System.arraycopy(ba,baOff+10,this.rc_cc_ds,0,this.rc_cc_ds.length);
			this.statusCode=ba[baOff+9];
			this.pcntr=ba[baOff+8];
			System.arraycopy(ba,baOff+3,this.cntr,0,5);
			System.arraycopy(ba,baOff,this.tar,0,3);
		}else if(_count==10){
			this.statusCode=ba[baOff+9];
			this.pcntr=ba[baOff+8];
			System.arraycopy(ba,baOff+3,this.cntr,0,5);
			System.arraycopy(ba,baOff,this.tar,0,3);
		}else if(_count==9){
			this.pcntr=ba[baOff+8];
			System.arraycopy(ba,baOff+3,this.cntr,0,5);
			System.arraycopy(ba,baOff,this.tar,0,3);
		}else if(_count==8){
			System.arraycopy(ba,baOff+3,this.cntr,0,5);
			System.arraycopy(ba,baOff,this.tar,0,3);
		}else if(_count>=3){
			System.arraycopy(ba,baOff,this.tar,0,3);
		}
	}

	/**
	 * 将CAT_TP响应头对象转为字节数组
	 * 
	 * @return 响应头字节数组
	 */
	public byte[] toByteArray(){
		byte[] _ba=null;
		// A null tail gives just the 10 fixed bytes. An 8-byte tail gives 18 bytes, which matches
		// getRhl.
		if(this.rc_cc_ds==null){
			_ba=new byte[10];
		}else{
			_ba=new byte[10+this.rc_cc_ds.length];
			System.arraycopy(this.rc_cc_ds,0,_ba,10,this.rc_cc_ds.length);
		}
		_ba[9]=this.statusCode;
		_ba[8]=this.pcntr;
		System.arraycopy(this.cntr,0,_ba,3,5);
		System.arraycopy(this.tar,0,_ba,0,3);
		return _ba;
	}
	
	/**
	 * 获取响应头长度（固定10+macLen）
	 * 
	 * @return 响应头长度
	 */
	public int getRhl(){
		return 10+(this.rc_cc_ds==null?0:this.rc_cc_ds.length);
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

	public byte getStatusCode(){
		return statusCode;
	}

	public void setStatusCode(byte statusCode){
		this.statusCode=statusCode;
	}

	public byte[] getRc_cc_ds(){
		return rc_cc_ds;
	}

	public void setRc_cc_ds(byte[] rc_cc_ds){
		this.rc_cc_ds=rc_cc_ds;
	}
}
