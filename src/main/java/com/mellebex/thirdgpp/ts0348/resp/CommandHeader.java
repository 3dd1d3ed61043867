package com.mellebex.thirdgpp.ts0348.resp;

public class CommandHeader  {
	
	//安全参数索引  SPI byte
	private String spi = null;
	
	//密钥序列集合byte kic
	private String kic = null;
	
	//密钥序列集合byte kid
	private String kid = null;
	
	
	/**
	 * 初始化安全指令头
	 * @param spi
	 * @param kic
	 * @param kid
	 */
	public CommandHeader(String spi,String kic,String kid){
		this.spi = spi;
		this.kic = kic;
		this.kid = kid;
	}
	
	//获取spi后3,4位
	public int getSecSpi(){
		return ((Integer.parseInt(spi.substring(2, 4),16))>>>2)&3;
	}
	
	/**
	 * 获取spi  第4位是否=1
	 * @return
	 */
	public boolean isEnc(){
		int value = Integer.parseInt(spi.substring(2, 4),16);
		
		if((value&0x10)==0x10){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 获取KIC
	 * @return
	 */
	public int getKicAlgorithm(){
		return Integer.parseInt(kic, 16)&3;
	}
	
	/**
	 * 获取KIC后2,3的值
	 * @return
	 */
	public int getKicAlgorithmMode(){
		return (Integer.parseInt(kic, 16)>>>2)&3;
	}
	
	/**
	 * 获取KID算法前两位
	 * @return
	 */
	public int getKidAlgorithm(){
		return Integer.parseInt(kid, 16)&3;
	}
	
	/**
	 * 获取KID后2,3的值
	 * @return
	 */
	public int getKidAlgorithmMode(){
		return (Integer.parseInt(kid, 16)>>>2)&3;
	}
	
	/**
	 * 获取spi  前两位值
	 * @return
	 */
	public int getSpiFirstCC(){
		return Integer.parseInt(spi.substring(0, 2),16)&3;
	}
	
	/**
	 * 获取spi  第3位的值
	 * @return
	 */
	public boolean isSpiFirstENC(){
		if(((Integer.parseInt(spi.substring(0, 2),16)>>>2)&1)==1){
			return true;
		}
		return false;
	}

}
