package com.mellebex.iso.ts7816;

import java.io.Serializable;

/**
 * ISO/IEC7816-4 第四部分 酬载信息</br>
 *             <strong>TLV</strong>
 */
public interface ITLV extends Serializable {
	/**
	 * 获取标签字段
	 * @return 返回标签字段
	 */
	byte[] getTagField();

	/**
	 * 获取长度字段
	 * @return 返回长度字段
	 */
	byte[] getLenField();

	/**
	 * 获取值字段
	 * @return 值字段
	 */
	byte[] getValueField();

	/**
	 * 在TLV结尾添加ba
	 * @param ba
	 */
	void addBytes(byte[] ba);

	/**
	 * 将ba[baOff ,baOff+baLen]加到TLVBuffer结尾
	 * @param ba
	 * @param baOff
	 * @param baLen
	 */
	void addBytes(byte[] ba, int baOff, int baLen);

	/**
	 * 取得该TLV对象的BER数据格式
	 * @return 返回该TLV对象的BER数据格式
	 */
	byte[] toBytes();

	/**
	 * 取得该TLV对象的值字段的长度
	 * @return 返回该TLV对象的值字段的长度
	 */
	int getLength();

	/**
	 * 取得该TLV对象的大小（item(Tag)+Item(Len)+Item(Value) 长度之和）
	 * @return 返回该TLV对象的大小
	 */
	int size();
}
