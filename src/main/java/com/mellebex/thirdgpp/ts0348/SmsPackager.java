/*
 * Builds secured command packets for SMS and turns them into user data. constrcutCmdTemp lays out
 * a length-prefixed buffer with the header and the data, and pads the data when ciphering is on.
 * packageCommand then writes a CBC-MAC into the CC field and encrypts from offset 10 to the end,
 * and packageUD hands the result to Packager.packageUD. The Jmj variants follow the same steps but
 * run the crypto through Jmj.coding with a key index. The header is shared state: constrcutCmdTemp
 * resets its CC array and pad count, and the MAC step fills that array.
 */
package com.mellebex.thirdgpp.ts0348;

import com.mellebex.jmj.Jmj;
import com.mellebex.thirdgpp.ts0340.Packager;
import com.mellebex.tools.security.CrbAlgorithmException;
import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;
import com.mellebex.util.StringFormat;

import java.io.Serializable;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * SMS的相关打包处理
 *
 */
public class SmsPackager implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(SmsPackager.class);

	/**
	 * 
	 * SMS UDS(user data)封装入口
	 * @param header
	 * @param keyC
	 * @param keyD
	 * @param data 商家指令(response,request)
	 * @param macLen MAC长度
	 * @param ref 参照  0x00 ~ 0xff
	 * @return
	 * @throws CrbAlgorithmException 
	 */
	public static List<byte[]> packageUD(CommandHeader header,byte[] keyC,byte[] keyD,byte[] data, int macLen,byte ref) throws CrbAlgorithmException{
		// The packet is already MACed and encrypted when Packager.packageUD receives it, together
		// with the fixed hex prefix, ref and a false flag.
		byte[] _cmd0348 = packageCommand(header, keyC, keyD, data, macLen);
		return Packager.packageUD(CrbUtil.hexString2Ba("7000"),_cmd0348,ref,false);
	}
	
	/**
	 * 按照GP TS 0348规范提供的方式打包命令
	 * @param header 命令头
	 * @param keyC ENC加密密钥
	 * @param keyD MAC计算密钥
	 * @param data 后续待处理数据(请求,相应)
	 * @param macLen 取MAC倒序几位 1-8
	 * @return
	 * @throws CrbAlgorithmException 
	 */
	public static byte[] packageCommand(CommandHeader header,byte[] keyC,byte[] keyD,byte[] data,int macLen) throws CrbAlgorithmException{
		if(log.isDebugEnabled()){
			log.debug("packageCommand parameters:");
			log.debug(StringFormat.append("header: ",header.toString()));
			log.debug(StringFormat.append("data: ",data));
			log.debug(StringFormat.append("macLen: ",macLen));
		}
		
		// This call must come first. It sizes header.getRc_cc_ds() to macLen, which the MAC copies
		// below write into, and it sets the pad count. The MAC must also be computed before
		// encryption, because the encrypted range covers the CC at offset 16.
		byte[] _cmd0348 = constrcutCmdTemp(header, data, macLen);
		
		//如果安全spi=1x 那么进入程序10之后的数据进行PAD填充
		//0x=0不做任何操作
		switch (header.getSecureType()) {
			//x=2时计算MAC
			case 2:
				//去除第一字节SPI数据+MAC数据 得到CC计算的数据
				byte[] _awareData = getAwareDataForMac(_cmd0348,0);
				
				//填充数据
				_awareData = CrbUtil.padding(_awareData, (byte)0, (byte)0,false);
				if(log.isDebugEnabled()){
					log.debug("填充后敏感数据:"+CrbUtil.ba2HexString(_awareData));
				}
				
				// A MAC is produced only for KID algorithm 1 with mode 0, 1 or 2. Any other secure
				// type or KID setting leaves the CC bytes as constrcutCmdTemp wrote them.
				if(header.getKidAlgorithm() == 1){
					if(header.getKidMode() == 0){
						byte[] _iv = new byte[8];
						// The data is encrypted in CBC mode under keyD with a new zero-filled
						// 8-byte IV, and the last macLen bytes of the output become the CC. A
						// macLen larger than the output makes arraycopy throw.
						byte[] _ba = Cryptographic.des(keyD, _awareData, Cipher.ENCRYPT_MODE, "CBC",null, _iv);
						if(log.isDebugEnabled()){
							log.debug("MAC:"+CrbUtil.ba2HexString(_ba, _ba.length-macLen, macLen));
						}
						// Offset 16 is 3 bytes of length fields plus 13 header bytes. That is the
						// same point where getAwareDataForMac cuts the CC out.
						System.arraycopy(_ba, _ba.length-macLen, header.getRc_cc_ds(), 0, macLen);
						System.arraycopy(header.getRc_cc_ds(), 0, _cmd0348, 16, macLen);
					}else if(header.getKidMode() == 1 || header.getKidMode() == 2){
						byte[] _iv = new byte[8];
						byte[] _ba = Cryptographic.tripleDes(keyD, _awareData, Cipher.ENCRYPT_MODE, "CBC",null, _iv);
						if(log.isDebugEnabled()){
							log.debug("MAC:"+CrbUtil.ba2HexString(_ba, _ba.length-macLen, macLen));
						}
						System.arraycopy(_ba, _ba.length-macLen, header.getRc_cc_ds(), 0, macLen);
						System.arraycopy(header.getRc_cc_ds(), 0, _cmd0348, 16, macLen);
					}
				}
				break;
			default:
				break;
		}
		
		//进行数据加密  
		if(header.getCiphering()){
			// Bytes 0 to 9, the length fields and the first seven header bytes, stay in clear.
			// NoPadding needs the rest to be a multiple of 8 bytes, and the pad count from
			// constrcutCmdTemp gives that when chl is 13+macLen.
			byte[] _awareData = new byte[_cmd0348.length-10];
			System.arraycopy(_cmd0348, 10, _awareData, 0, _awareData.length);
			// Only KIC algorithm 1 encrypts. Modes 1, 2 and any unlisted mode use triple-DES CBC,
			// and mode 3 uses ECB, which takes no IV.
			if(header.getKicAlgorithm() == 1){
				byte[] _iv = new byte[8];
				switch (header.getKicMode()) {
				case 0:
					//加密方式DES-CBC  + 没有填充方式
					_awareData = Cryptographic.des(keyC,_awareData,Cipher.ENCRYPT_MODE,"CBC","NoPadding",_iv);
					System.arraycopy(_awareData, 0, _cmd0348, 10, _awareData.length);
					break;
				case 1:
				case 2:
					//加密方式3DES-CBC  + 没有填充方式
					_awareData = Cryptographic.tripleDes(keyC,_awareData,Cipher.ENCRYPT_MODE,"CBC","NoPadding",_iv);
					System.arraycopy(_awareData, 0, _cmd0348, 10, _awareData.length);
					break;
				case 3:
					//加密方式DES-ECB  + 没有填充方式
					_awareData = Cryptographic.des(keyC,_awareData,Cipher.ENCRYPT_MODE,"ECB","NoPadding",null);
					System.arraycopy(_awareData, 0, _cmd0348, 10, _awareData.length);
					break;
				default:
					_awareData = Cryptographic.tripleDes(keyC,_awareData,Cipher.ENCRYPT_MODE,"CBC","NoPadding",_iv);
					System.arraycopy(_awareData, 0, _cmd0348, 10, _awareData.length);
					break;
				}
			}
		}
		
		return _cmd0348;
	}
	
	/**
	 * 获取去除第一字节SPI数据+MAC数据 得到CC计算的数据
	 * @param ba
	 * @param baOff
	 * @return
	 */
	public static byte[] getAwareDataForMac(byte[] ba,int baOff){
		//获取SPI后面数据部分长度
		int _cpl = ((ba[baOff]&0xff)<<8)+(ba[baOff+1]&0xff) ;
		//获取命令头长度
		int _chl = ba[baOff+2]&0xff;
		//获取CC计算的数据
		byte[] _ba = new byte[(_cpl+2)-(_chl-13)];
		
		//构造计算CC需要的敏感数据
		System.arraycopy(ba, baOff, _ba, 0,16);
		// The result is the packet minus the chl-13 CC bytes. The method keeps the first 16 bytes
		// (length fields and 13 header bytes), skips the CC, then copies the cpl-1-chl bytes that
		// follow the header; here -+ is plain subtraction. For example, cpl 40 and chl 21 give a
		// 34-byte result: 16 bytes plus 18 bytes read from offset 24 when baOff is 0.
		System.arraycopy(ba, baOff+_chl+3, _ba, 16, _cpl-1-+_chl);
		return _ba;
	}
	
	/**
	 * 
	 * 构造指令模板(不包括最终mac加密)
	 * @param header 命令头
	 * @param data 待传数据
	 * @param macLen 占位MAC长度
	 * @return
	 */
	public static byte[] constrcutCmdTemp(CommandHeader header,byte[] data,int macLen){
		//保存占位CC key 的数据域,长度固定
		header.setRc_cc_ds(new byte[macLen]);
		// The pad count is set to 0 first so that a reused header keeps no earlier value when the
		// data needs no padding.
		header.setPcntr((byte)0);
		byte[] _data=null;
		if(header.getCiphering()){			
			//计算总长度
			int _pcntr=0;
			// When chl equals 13+macLen, 6+macLen+data.length is the number of bytes from offset
			// 10 to the end, which is the range packageCommand encrypts. For example, macLen 8 and
			// 13 data bytes give 27, so pcntr is 5 and the data is padded to 18 bytes, making 32.
			int _len=6+macLen+data.length;
			_pcntr=_len%8;
			if(_pcntr!=0){
				_pcntr=8-_pcntr;
				header.setPcntr((byte)_pcntr);
				_data = CrbUtil.padding(data, data.length+_pcntr, (byte)0);
			}else{
				_data = data;
			}
		}else{
			_data = data;
		}
		//申请需要的长度2(cpl)+1(chl)+chl+data.length
		byte[] _ba = new byte[3+header.getChl()+_data.length];
		// Bytes 0-1 hold, big-endian, the count of bytes that follow them. For example, chl 21 and
		// 18 data bytes make a 42-byte buffer and the value 0x0028. Byte 2 keeps only the low byte
		// of chl.
		_ba[0] = (byte) ((_ba.length-2)>>>8);
		_ba[1] = (byte) ((_ba.length-2)&0xff);
		_ba[2] = (byte)header.getChl();
		//写入headder
		System.arraycopy(header.toByteArray(), 0, _ba, 3, header.getChl());
		System.arraycopy(_data, 0, _ba, _ba.length-_data.length, _data.length);
		return _ba;
	}
	
	/**
	 * 
	 * SMS UDS(user data)封装入口 使用加密机
	 * @param header
	 * @param keyC
	 * @param keyD
	 * @param data 商家指令(response,request)
	 * @param macLen MAC长度
	 * @param ref 参照  0x00 ~ 0xff
	 * @return
	 * @throws Exception 
	 */
	public static List<byte[]> packageUDJmj(CommandHeader header,byte[] keyC,byte[] keyD,byte[] data, int macLen,byte ref,int keyIndex) throws Exception{
		byte[] _cmd0348 = packageCommandJmj(header, keyC, keyD, data, macLen,keyIndex);
		return Packager.packageUD(CrbUtil.hexString2Ba("7000"),_cmd0348,ref,false);
	}
	
	/**
	 * 使用加密机按照GP TS 0348规范打包命令
	 * @param header
	 * @param keyC
	 * @param keyD
	 * @param data
	 * @param macLen
	 * @param index 加密机密钥索引
	 * @return
	 * @throws Exception
	 */
	public static byte[] packageCommandJmj(CommandHeader header,byte[] keyC,byte[] keyD,byte[] data,int macLen,int index) throws Exception{
		
		byte[] _cmd = constrcutCmdTemp(header, data, macLen);
		
		//如果安全spi=1x 那么进入程序10之后的数据进行PAD填充
		//0x=0不做任何操作
		switch (header.getSecureType()) {
			//x=2时计算MAC
			case 2:
				//去除第一字节SPI数据+MAC数据 得到CC计算的数据
				byte[] _awareData = getAwareDataForMac(_cmd,0);
				
				//填充数据
				_awareData = CrbUtil.padding(_awareData, (byte)0, (byte)0,false);
				if(log.isDebugEnabled()){
					log.debug("填充后敏感数据:"+CrbUtil.ba2HexString(_awareData));
				}
				
				if(header.getKidAlgorithm() == 1){
					if(header.getKidMode() == 0){
						// Key and data go to Jmj.coding as hex, and the output comes back as hex
						// in result[1]. The third flag is true in the single-DES branches and
						// false in the triple-DES ones; the fourth flag is true only for the ECB
						// branch.
						String[] result = Jmj.coding(index, true, true, false, CrbUtil.ba2HexString(keyD),CrbUtil.ba2HexString(_awareData));
						byte[] _ba = CrbUtil.hexString2Ba(result[1]);
						if(log.isDebugEnabled()){
							log.debug("MAC:"+CrbUtil.ba2HexString(_ba, _ba.length-macLen, macLen));
						}
						System.arraycopy(_ba, _ba.length-macLen, header.getRc_cc_ds(), 0, macLen);
						System.arraycopy(header.getRc_cc_ds(), 0, _cmd, 16, macLen);
					}else if(header.getKidMode() == 1 || header.getKidMode() == 2){

						String[] result = Jmj.coding(index, true, false, false, CrbUtil.ba2HexString(keyD),CrbUtil.ba2HexString(_awareData));
						byte[] _ba = CrbUtil.hexString2Ba(result[1]);
						if(log.isDebugEnabled()){
							log.debug("MAC:"+CrbUtil.ba2HexString(_ba, _ba.length-macLen, macLen));
						}
						System.arraycopy(_ba, _ba.length-macLen, header.getRc_cc_ds(), 0, macLen);
						System.arraycopy(header.getRc_cc_ds(), 0, _cmd, 16, macLen);
					}
				}
				break;
			default:
				break;
		}
		
		//进行数据加密  
		if(header.getCiphering()){
			byte[] _awareData = new byte[_cmd.length-10];
			System.arraycopy(_cmd, 10, _awareData, 0, _awareData.length);
			if(header.getKicAlgorithm() == 1){
				String[] result = null;
				switch (header.getKicMode()) {
				case 0:
					//加密方式DES-CBC  + 没有填充方式
					result = Jmj.coding(index, true, true, false,CrbUtil.ba2HexString(keyC), CrbUtil.ba2HexString(_awareData));
					_awareData = CrbUtil.hexString2Ba(result[1]);
					System.arraycopy(_awareData, 0, _cmd, 10, _awareData.length);
					break;
				case 1:
				case 2:
					//加密方式3DES-CBC  + 没有填充方式
					result = Jmj.coding(index, true, false, false,CrbUtil.ba2HexString(keyC), CrbUtil.ba2HexString(_awareData));
					_awareData = CrbUtil.hexString2Ba(result[1]);
					System.arraycopy(_awareData, 0, _cmd, 10, _awareData.length);
					break;
				case 3:
					//加密方式DES-ECB  + 没有填充方式
					result = Jmj.coding(index, true, true, true,CrbUtil.ba2HexString(keyC), CrbUtil.ba2HexString(_awareData));
					_awareData = CrbUtil.hexString2Ba(result[1]);
					System.arraycopy(_awareData, 0, _cmd, 10, _awareData.length);
					break;
				default:
					result = Jmj.coding(index, true, false, false,CrbUtil.ba2HexString(keyC), CrbUtil.ba2HexString(_awareData));
					_awareData = CrbUtil.hexString2Ba(result[1]);
					System.arraycopy(_awareData, 0, _cmd, 10, _awareData.length);
					break;
				}
			}
		}
		return _cmd;
	}
	
}
