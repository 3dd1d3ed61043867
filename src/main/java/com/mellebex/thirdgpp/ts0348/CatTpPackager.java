/*
 * Builds secured command packets for the TS 03.48 CAT-TP format from a CommandHeader and plain
 * command data. constrcutCmdTemp lays out a tag-0x01 TLV whose value holds a header-length byte,
 * then the header, then the data, padded when needed. While doing so it writes pcntr and a
 * zero-filled rc/cc/ds slot into the caller's header. packageCommand and packageCommandJmj call it
 * first, fill that slot with a checksum over getAwareDataForMac's output for security type 2, and
 * encipher the value from offset 8 when ciphering is set. The first uses Cryptographic; the second
 * uses the Jmj coder chosen by index. Both change the header object they are given.
 */
package com.mellebex.thirdgpp.ts0348;

import com.mellebex.iso.ts7816.BERTLV;
import com.mellebex.iso.ts7816.ITLV;
import com.mellebex.jmj.Jmj;
import com.mellebex.tools.security.CrbAlgorithmException;
import com.mellebex.tools.security.Cryptographic;
import com.mellebex.util.CrbUtil;
import com.mellebex.util.StringFormat;

import java.io.Serializable;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * 提供CAT-TP命令模板的组装操作
 * 
 * <p>
 * 需要引用log4j、crbutil包。
 * </p>
 */
public class CatTpPackager implements Serializable{
	private static final long serialVersionUID=1L;
	private static final Logger log=Logger.getLogger(CatTpPackager.class);

	/**
	 * 封装CAT-TP命令
	 * 
	 * @param header
	 *            命令头，除pcntr字段外的全部命令头信息
	 * @param keyC
	 *            KIC算法密钥
	 * @param keyD
	 *            KID算法密钥
	 * @param data
	 *            命令数据（非敏感数据部分）
	 * @param macLen
	 *            MAC长度（4或者8，默认填8）
	 * @return CAT-TP命令(TAG+LEN+>>>>>>+V)
	 * @throws CrbAlgorithmException
	 *             加解密运算失败
	 */
	public static byte[] packageCommand(CommandHeader header,byte[] keyC,
			byte[] keyD,byte[] data,int macLen) throws CrbAlgorithmException{
		if(log.isDebugEnabled()){
			log.debug("packageCommand parameters:");
			log.debug(StringFormat.append("header: ", header.toString()));
			log.debug("keyC: ******");
			log.debug("keyD: ******");
			log.debug(StringFormat.append("data: ", data));
			log.debug(StringFormat.append("macLen: ", macLen));
		}

		// Replaces header.rc_cc_ds with macLen zero bytes and sets pcntr, so those fields of the
		// caller's header are overwritten on each call.
		ITLV _cmd=constrcutCmdTemp(header,data,macLen);
		// The checksum and ciphertext are written into _v, and the copy before return lays _v over
		// the tail of toBytes(); that copy is what puts them into the result.
		byte[] _v=_cmd.getValueField();

		// Only security type 2 gets a checksum here; other types keep the zero slot. The checksum
		// is made before encryption because its slot at _v[14] lies inside the enciphered range,
		// so it is encrypted along with the data.
		switch(header.getSecureType()){
			case 2:
				byte[] _awareData=getAwareDataForMac(_cmd,0);
				_awareData=CrbUtil.padding(_awareData,(byte)0,(byte)0,false);
				if(log.isDebugEnabled()){
					log.debug(new StringBuilder("填充后敏感数据:")
							.append(CrbUtil.ba2HexString(_awareData))
							.toString());
				}
				if(header.getKidAlgorithm()==1){
					if(header.getKidMode()==0){
						//单DES
						byte[] _iv=new byte[8];
						// The IV is zero and the checksum is the last macLen bytes of the CBC
						// output: macLen 8 takes the whole last 8 bytes, macLen 4 only the final
						// four.
						byte[] _ba= Cryptographic.des(keyD,_awareData,
								Cipher.ENCRYPT_MODE,"CBC",null,_iv);
						if(log.isDebugEnabled()){
							log.debug(new StringBuilder("MAC:")
									.append(CrbUtil.ba2HexString(_ba,_ba.length-macLen,macLen))
									.toString());
						}
						//替换rc/cc/ds
						System.arraycopy(_ba,_ba.length-macLen,header.rc_cc_ds,0,
								macLen);
						// Offset 14 is 1 length byte plus the 13 fixed header bytes, which is
						// where rc/cc/ds starts in the value.
						System.arraycopy(header.rc_cc_ds,0,_v,14,macLen);
					}else if(header.getKidMode()==1||header.getKidMode()==2){
						//三重DES
						byte[] _iv=new byte[8];
						// Same steps as the single-DES branch, using triple DES for KID modes 1
						// and 2.
						byte[] _ba=Cryptographic.tripleDes(keyD,_awareData,
								Cipher.ENCRYPT_MODE,"CBC",null,_iv);
						if(log.isDebugEnabled()){
							log.debug(new StringBuilder("MAC:")
									.append(CrbUtil.ba2HexString(_ba,_ba.length-macLen,macLen))
									.toString());
						}
						//替换rc/cc/ds
						System.arraycopy(_ba,_ba.length-macLen,header.rc_cc_ds,0,
								macLen);
						System.arraycopy(header.rc_cc_ds,0,_v,14,macLen);
					}
				}
				break;
		}

		if(header.getCiphering()){
			// Offset 8 skips the length byte, spi(2), kic, kid and tar(3), so cntr, pcntr,
			// rc/cc/ds and the data are enciphered. constrcutCmdTemp has already padded this span
			// to a multiple of 8, as NoPadding needs. Example: macLen 8 and 5 data bytes give a
			// 32-byte _v, of which 24 bytes are enciphered.
			byte[] _awareData=new byte[_v.length-8];
			System.arraycopy(_v,8,_awareData,0,_awareData.length);
			if(header.getKicAlgorithm()==1){
				byte[] _iv=new byte[8];//强制置空向量
				// KIc mode 0 selects DES CBC, mode 3 DES ECB without an IV, and modes 1 and 2 fall
				// through to triple DES CBC.
				switch(header.getKicMode()){
					case 0:
						_awareData=Cryptographic.des(keyC,_awareData,
								Cipher.ENCRYPT_MODE,"CBC","NoPadding",_iv);
						System.arraycopy(_awareData,0,_v,8,_awareData.length);
						break;
					case 3:
						_awareData=Cryptographic.des(keyC,_awareData,
								Cipher.ENCRYPT_MODE,"ECB","NoPadding",null);
						System.arraycopy(_awareData,0,_v,8,_awareData.length);
						break;
					default:
						_awareData=Cryptographic.tripleDes(keyC,_awareData,
								Cipher.ENCRYPT_MODE,"CBC","NoPadding",_iv);
						System.arraycopy(_awareData,0,_v,8,_awareData.length);
				}
			}
		}

		byte[] _ba=_cmd.toBytes();
		System.arraycopy(_v,0,_ba,_ba.length-_v.length,_v.length);
		return _ba;
	}
	
	/**
	 * 封装CAT-TP命令
	 * 
	 * @param header
	 *            命令头，除pcntr字段外的全部命令头信息
	 * @param keyC
	 *            KIC算法密钥
	 * @param keyD
	 *            KID算法密钥
	 * @param data
	 *            命令数据（非敏感数据部分）
	 * @param macLen
	 *            MAC长度（4或者8，默认填8）
	 * @param index
     * 			  jar包下标
	 * @return CAT-TP命令(TAG+LEN+>>>>>>+V)
	 */
	public static byte[] packageCommandJmj(CommandHeader header,byte[] keyC,
			byte[] keyD,byte[] data,int macLen,int index){
		if(log.isDebugEnabled()){
			log.debug("packageCommandJmj parameters:");
			log.debug(StringFormat.append("header: ", header.toString()));
			log.debug("keyC: ******");
			log.debug("keyD: ******");
			log.debug(StringFormat.append("data: ", data));
			log.debug(StringFormat.append("macLen: ", macLen));
		}

		ITLV _cmd=constrcutCmdTemp(header,data,macLen);
		byte[] _v=_cmd.getValueField();

		// Same flow as packageCommand, but every cipher step goes through Jmj.coding with the
		// given index, and no CrbAlgorithmException is declared.
		switch(header.getSecureType()){
			case 2:
				byte[] _awareData=getAwareDataForMac(_cmd,0);
				_awareData=CrbUtil.padding(_awareData,(byte)0,(byte)0,false);
				if(log.isDebugEnabled()){
					log.debug(new StringBuilder("填充后敏感数据:")
							.append(CrbUtil.ba2HexString(_awareData))
							.toString());
				}
				if(header.getKidAlgorithm()==1){
					if(header.getKidMode()==0){
						//单DES
						String[] result=Jmj.coding(index, true,true, false, 
								CrbUtil.ba2HexString(keyD), 
								CrbUtil.ba2HexString(_awareData));
						// Key and input go in as hex strings, and element 1 of the result is
						// decoded as the output bytes. As in packageCommand, the last macLen bytes
						// of that output become the checksum.
						byte[] _ba = CrbUtil.hexString2Ba(result[1]);
						if(log.isDebugEnabled()){
							log.debug(new StringBuilder("MAC:")
									.append(CrbUtil.ba2HexString(_ba,_ba.length-macLen,macLen))
									.toString());
						}
						//替换rc/cc/ds
						System.arraycopy(_ba,_ba.length-macLen,header.rc_cc_ds,0,
								macLen);
						System.arraycopy(header.rc_cc_ds,0,_v,14,macLen);
					}else if(header.getKidMode()==1||header.getKidMode()==2){
						//三重DES
						String[] result=Jmj.coding(index, true,false, false, 
								CrbUtil.ba2HexString(keyD), 
								CrbUtil.ba2HexString(_awareData));
						byte[] _ba = CrbUtil.hexString2Ba(result[1]);
						if(log.isDebugEnabled()){
							log.debug(new StringBuilder("MAC:")
									.append(CrbUtil.ba2HexString(_ba,_ba.length-macLen,macLen))
									.toString());
						}
						//替换rc/cc/ds
						System.arraycopy(_ba,_ba.length-macLen,header.rc_cc_ds,0,
								macLen);
						System.arraycopy(header.rc_cc_ds,0,_v,14,macLen);
					}
				}
				break;
		}

		if(header.getCiphering()){
			byte[] _awareData=new byte[_v.length-8];
			System.arraycopy(_v,8,_awareData,0,_awareData.length);
			if(header.getKicAlgorithm()==1){
				switch(header.getKicMode()){
					case 0:
						// Mode 0 chains two calls with the same key: the overload without index
						// runs first, and its hex output becomes the input of the indexed call.
						String[] result_1=Jmj.coding(true, true,false, false, 
								CrbUtil.ba2HexString(keyC), 
								CrbUtil.ba2HexString(_awareData));
								_awareData = CrbUtil.hexString2Ba(result_1[1]);
						String[] result_2=Jmj.coding(index, true,true, false, 
								CrbUtil.ba2HexString(keyC), 
								CrbUtil.ba2HexString(_awareData));
								_awareData = CrbUtil.hexString2Ba(result_2[1]);
						System.arraycopy(_awareData,0,_v,8,_awareData.length);
						break;
					case 3:
						String[] result_3=Jmj.coding(index, true,true, true, 
								CrbUtil.ba2HexString(keyC), 
								CrbUtil.ba2HexString(_awareData));
								_awareData = CrbUtil.hexString2Ba(result_3[1]);
						System.arraycopy(_awareData,0,_v,8,_awareData.length);
						break;
					default:

						String[] result_4=Jmj.coding(index, true,false, false, 
								CrbUtil.ba2HexString(keyC), 
								CrbUtil.ba2HexString(_awareData));
								_awareData = CrbUtil.hexString2Ba(result_4[1]);
						System.arraycopy(_awareData,0,_v,8,_awareData.length);
				}
			}
		}

		byte[] _ba=_cmd.toBytes();
		System.arraycopy(_v,0,_ba,_ba.length-_v.length,_v.length);
		return _ba;
	}

	/**
	 * 获取mac计算需要的敏感数据
	 * 
	 * @param cmd
	 *            命令模板
	 * @param baOff
	 *            未使用
	 * @return 命令头（不含rc/cc/ds）及命令数据
	 */
	public static byte[] getAwareDataForMac(ITLV cmd,int baOff){
		byte[] _baCpi=cmd.getTagField();
		byte[] _baCpl=cmd.getLenField();
		// Value byte 0 is the header length, 13 plus the MAC length, read unsigned.
		int _chl=cmd.getValueField()[0]&0XFF;
		// The result is tag, length field, 14 header bytes, then the data, which is the command
		// with its chl-13 rc/cc/ds bytes cut out. Example: chl 21 and a 32-byte value give 14 plus
		// 10 data bytes after the tag and length. The length field kept still counts the MAC slot.
		byte[] _ba=new byte[_baCpi.length+_baCpl.length+cmd.getLength()
				-(_chl-13)];
		System.arraycopy(_baCpi,0,_ba,0,_baCpi.length);
		System.arraycopy(_baCpl,0,_ba,_baCpi.length,_baCpl.length);
		// These 14 bytes are the length byte and the 13 fixed header bytes, pcntr included.
		System.arraycopy(cmd.getValueField(),0,_ba,_baCpi.length+_baCpl.length,
				14);
		// Data begins right after the full header at chl+1, and it runs for the value length minus
		// chl+1 bytes.
		System.arraycopy(cmd.getValueField(),_chl+1,_ba,
				_baCpl.length+14+_baCpi.length,cmd.getLength()-_chl-1);
		if(log.isDebugEnabled()){
			log.debug(new StringBuilder("MAC敏感数据：")
					.append(CrbUtil.ba2HexString(_ba))
					.toString());
		}
		return _ba;
	}

	/**
	 * 组装命令模板
	 * 
	 * @param header
	 *            命令头，除pcntr字段外的全部命令头信息
	 * @param data
	 *            命令数据（非敏感数据部分）
	 * @param macLen
	 *            MAC长度（4或者8，默认填8）
	 * @return 命令模板
	 */
	public static ITLV constrcutCmdTemp(CommandHeader header,byte[] data,
			int macLen){
		//构建MAC块
		header.rc_cc_ds=new byte[macLen];
		// The new zero slot makes getChl() return 13 + macLen for the layout below. Clearing pcntr
		// keeps a header reused after an earlier padded call from keeping its old count.
		header.pcntr=0;

		//构建命令数据部分、加密数据指示
		byte[] _data=null;
		// pcntr must be set here, before header.toByteArray() below, so that the padding count
		// lands in the header bytes. It stays 0 when nothing is padded.
		if(header.getCiphering()){
			int _pcntr=0;
			//加密部分：cntr(5)+pcntr(1)+MAC+数据，需按8字节对齐
			int _len=6+macLen+data.length;
			// Example: macLen 8 with 5 data bytes gives 19, remainder 3, so 5 pad bytes and pcntr
			// 5. With 2 data bytes the total is 16 and nothing is padded.
			_pcntr=_len%8;
			if(_pcntr!=0){
				_pcntr=8-_pcntr;
				header.pcntr=(byte)_pcntr;
				_data=CrbUtil.padding(data,data.length+_pcntr,(byte)0);
			}else{
				_data=data;
			}
		}else{
			_data=data;
		}

		//构建命令V部分
		byte[] _v=new byte[1+header.getChl()+_data.length];
		// The value layout is the header length byte, then toByteArray's output, which now carries
		// pcntr and the zero slot, then the data.
		_v[0]=(byte)header.getChl();
		System.arraycopy(header.toByteArray(),0,_v,1,header.getChl());
		System.arraycopy(_data,0,_v,_v.length-_data.length,_data.length);

		//构成命令模板
		BERTLV _cmd=new BERTLV((byte)0X01,_v);
		if(log.isDebugEnabled()){
			log.debug(new StringBuilder("命令模板：")
					.append(_cmd.toString())
					.toString());
		}
		return _cmd;
	}
	

}
