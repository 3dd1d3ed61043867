/*
 * A BER-TLV whose value must parse as a back-to-back sequence of BER-TLVs. checkValid runs
 * ba2berlist on v, so a constructor throws TLVException when the value does not parse. Children
 * are handled by splitting v into a list, editing or searching it, and rebuilding v with
 * berlist2ba. Tags and whole TLVs are compared as hex strings, and only direct children are seen.
 */
package com.mellebex.iso.ts7816;

import com.mellebex.util.CrbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *组合式的TLV（ConstructedTLV）应作为其体值的TLV（SimpleTLV,PrimitiveTLV）或组合式的 TLV 的序列。
 */
public class ConstructedTLV extends BERTLV implements IConstructedTLV {
	private static final long serialVersionUID = 1L;
	protected ConstructedTLV(){}
	public ConstructedTLV(byte[] ba, int tlvOff) {
		super(ba, tlvOff);
	}
	public ConstructedTLV(byte[] ba) {
		this(ba, 0);
	}
	public ConstructedTLV(byte[] t, byte[] v) {
		super(t, v);
	}
	public ConstructedTLV(String str) {
		this(CrbUtil.hexString2Ba(str));
	}
	public ConstructedTLV(String t, String v) {
		this(CrbUtil.hexString2Ba(t), CrbUtil.hexString2Ba(v));
	}
	
	/**
	 * 末尾增加字段
	 * 
	 * @param ba
	 * @throws TLVException
	 */
	public void addBytes(byte[] ba) {
		// Each parsed child is re-encoded and checked with verifyFormat before the raw bytes are
		// appended.
		List<ITLV> _ls = ba2berlist(ba);
		for (int i = 0; i < _ls.size(); i++) {
			ITLV _tlv = _ls.get(i);
			byte[] _ba = _tlv.toBytes();
			BERTLV.verifyFormat(_ba, 0, _ba.length);
		}
		super.addBytes(ba);
	}

	/**
	 * 增加一个字段
	 * 
	 * @param tlv
	 * @throws TLVException
	 */
	public void append(ITLV tlv) {
		byte[] _ba = tlv.toBytes();
		BERTLV.verifyFormat(_ba, 0, _ba.length);
		super.addBytes(_ba);
	}

	public void delete(ITLV tlv) {
		List<ITLV> _ls = ba2berlist(v);
		int i = 0;
		while (i < _ls.size()) {
			// Removes every equal child; i advances only when nothing was removed, so the element
			// that shifts into place is not skipped.
			if (tlv.toString().equals(_ls.get(i).toString()))
				_ls.remove(i);
			else
				i++;
		}
		v = berlist2ba(_ls);
	}

	public void delete(byte[] tag) {
		List<ITLV> _ls = ba2berlist(v);
		String _sTag = CrbUtil.ba2HexString(tag);
		int i = 0;
		while (i < _ls.size()) {
			if (_sTag.equals(CrbUtil.ba2HexString(_ls.get(i).getTagField())))
				_ls.remove(i);
			else
				i++;
		}
		v = berlist2ba(_ls);
	}

	/**
	 * 查找TAG
	 * 注意:只在直接子Tlv查找，孙子Tlv不查找。例55 {9F01-03}中，查55可找到，查9F02/9F01则找不到
	 * 
	 * @param tag
	 * @return
	 */
	public List<ITLV> find(byte[] tag) {
		// A null tag returns all direct children.
		if (tag == null)
			return ba2berlist(v);

		List<ITLV> _ls = ba2berlist(v);
		List<ITLV> _rt = new ArrayList<ITLV>();
		String _sTag = CrbUtil.ba2HexString(tag);
		for (ITLV _tlv : _ls) {
			if (_sTag.equals(CrbUtil.ba2HexString(_tlv.getTagField())))
				_rt.add(_tlv);
		}
		return _rt;
	}

	/**
	 * @param ba
	 * @return
	 */
	public static List<ITLV> ba2berlist(byte[] ba) {
		List<ITLV> _ls = new ArrayList<ITLV>();
		int _off = 0;
		BERTLV _tlv;
		// Each step advances by the parsed TLV's size, and an empty array gives an empty list.
		for (; _off < ba.length; _off += _tlv.size()) {
			_tlv = new BERTLV(ba, _off);
			_ls.add(_tlv);
		}
		return _ls;
	}

	/**
	 * @param ls
	 * @return
	 * @throws TLVException
	 */
	public static byte[] berlist2ba(List<ITLV> ls) {
		byte[] _ba = null;
		int _count = 0;
		// The first pass sizes the output and the second copies each child's encoding in order.
		for (ITLV _tlv : ls)
			_count += _tlv.size();
		_ba = new byte[_count];
		int _baOff = 0;
		for (ITLV _tlv : ls) {
			byte[] ba = _tlv.toBytes();
			System.arraycopy(ba, 0, _ba, _baOff, ba.length);
			_baOff += ba.length;
		}
		return _ba;
	}

	public List<ITLV> find(byte tag) {
		byte[] _ba = { tag };
		return find(_ba);
	}

	public void delete(byte tag) {
		byte[] _ba = { tag };
		delete(_ba);
	}

	protected void checkValid() {
		super.checkValid();
		// The result is discarded because the call is made only for its parse check.
		ba2berlist(v);
	}
}
