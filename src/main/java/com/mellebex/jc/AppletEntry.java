/*
 * Decodes one applet record: a length byte, that many AID bytes, then a two-byte install method
 * offset, so the record spans the AID length plus three.
 */
package com.mellebex.jc;

import com.mellebex.iso.ts7816.AID;
import com.mellebex.util.CrbUtil;

public class AppletEntry {
    AID aid;
    int installMethodOffset = 0;

    public AppletEntry(byte ba[], int baOff) {
        aid = new AID(ba, baOff + 1, 255 & ba[baOff]);
        installMethodOffset = CrbUtil.ba2int(ba, (baOff + aid.getLength()) + 1, 2);
    }

    public AID getAid() {
        return aid;
    }

    public int getInstallMethodOffset() {
        return installMethodOffset;
    }

    public int getTotal() {
        return aid.getLength() + 3;
    }
}
