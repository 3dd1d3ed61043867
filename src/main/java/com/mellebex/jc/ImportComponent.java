/*
 * Decodes the import component into a count-prefixed list of PackageInfo entries, after checking
 * the tag.
 */
package com.mellebex.jc;

import java.io.IOException;
import java.io.InputStream;

public class ImportComponent extends Component implements IConstant {

	PackageInfo[] packages;

	public ImportComponent(byte[] ba, HeaderComponent header) {
		super(ba, header);
	}

	public ImportComponent(Component component) {
		super(component);
	}

	public ImportComponent(InputStream in, HeaderComponent header)
			throws IOException {
		super(in, header);
	}

	@Override
	void init() {
		if (tag != COMPONENT_TAG_IMPORT) {
			throw new RuntimeException(
					"The Header Component's tag must be 0x04!");
		}
		int pos = 0;
		packages = new PackageInfo[0xFF & info[pos++]];
		for (int i = 0; i < packages.length; i++) {
			PackageInfo entry = new PackageInfo(info, pos);
			packages[i] = entry;
			// Each entry spans three fixed bytes plus its AID, so a 7-byte AID moves pos on by 10
			// to the next entry.
			pos += (1 + 2) + entry.getAid().getLength();
		}
	}

	public PackageInfo[] getPackages() {
		return packages;
	}

}
