package com.mellebex.iso.ts7816;

import java.util.List;

/**
 * <strong>CONSTRUCTED TLV</strong> 
 */
public interface IConstructedTLV extends ITLV{
	/**
	 * 在V尾部追加TLV
	 * @param tlv
	 */
	void append(ITLV tlv);

	/**
	 * 删除与tlv相同的tlv
	 * @param tlv
	 */
	void delete(ITLV tlv);

	/**
	 * 删除与tag相同的tlv
	 * @param tag
	 */
	void delete(byte[] tag);

	/**
	 * 删除与tag相同的tlv
	 * @param tag
	 */
	void delete(byte tag);

	/**
	 * 找到与tag相等的tlv
	 * @param tag
	 */
	List<ITLV> find(byte[] tag);

	/**
	 * 找到与tag相等的tlv
	 * @param tag
	 */
	List<ITLV> find(byte tag);
}
