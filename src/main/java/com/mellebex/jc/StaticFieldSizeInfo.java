package com.mellebex.jc;

import com.mellebex.util.CrbUtil;

/**
 * static_field_size_info of the directory component: three two-byte values, the image size, the
 * array init count and the array init size.
 */
public class StaticFieldSizeInfo {

	int imageSize;

	int arrayInitCount;

	int arrayInitSize;

	public StaticFieldSizeInfo(byte[] info, int off) {
		imageSize = CrbUtil.ba2int(info, off, 2);
		arrayInitCount = CrbUtil.ba2int(info, off + 2, 2);
		arrayInitSize = CrbUtil.ba2int(info, off + 4, 2);
	}
}
