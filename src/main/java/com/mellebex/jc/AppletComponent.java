/*
 * Parses the applet component: after Component reads the tag and size prefix, init checks the tag
 * and splits the info bytes into a count-prefixed list of AppletEntry records.
 */
package com.mellebex.jc;

import java.io.IOException;
import java.io.InputStream;

public class AppletComponent extends Component implements IConstant{

	AppletEntry[] applets;
	
	public AppletComponent(byte[] ba, HeaderComponent header) {
		super(ba, header);
	}

	public AppletComponent(Component component) {
		super(component);
	}

	public AppletComponent(InputStream in,HeaderComponent header) throws IOException {
		super(in,header);
	}

	void init(){
		if(tag != COMPONENT_TAG_APPLET){
			throw new RuntimeException("The Header Component's tag must be 0x03!");
		}
		int pos = 0;
		// The first info byte is an unsigned entry count, masked so values of 0x80 and above read
		// as 128 to 255.
		applets = new AppletEntry[0xFF&info[pos++]];
		for(int i=0;i<applets.length;i++){
			AppletEntry entry = new AppletEntry(info,pos);
			applets[i] = entry;
			// Each entry reports its own span, so a 5-byte AID moves pos on by 8 to the next
			// entry.
			pos += entry.getTotal();
		}
	}

	public AppletEntry[] getApplets() {
		return applets;
	}
	
}
