/*
 * Holds one CAP component as a tag byte, a two-byte size and the info bytes, built from a byte
 * array, a stream or another component. Every constructor ends by calling init, which subclasses
 * override to check the tag and decode info. toArray rebuilds the three-byte prefix followed by
 * info for output.
 */
package com.mellebex.jc;

import com.mellebex.util.CrbUtil;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Component {
	
	static Logger logger = LoggerFactory.getLogger(Component.class);

    byte tag;

    byte size[] = new byte[2];

    byte info[];

    HeaderComponent header;

    public Component(byte ba[], HeaderComponent header) {
        tag = ba[0];
        size[0] = ba[1];
        size[1] = ba[2];
        // The size bytes, converted by CrbUtil.ba2Long, decide how many bytes after offset 3 are
        // copied, so ba may be longer than one component.
        int len = (int)CrbUtil.ba2Long(size);
        info = new byte[len];
        System.arraycopy(ba, 3, info, 0, len);
        this.header = header;
        init();
    }

    public Component(Component component) {
        tag = component.getTag();
        // size is shared by reference with the source, while getInfo hands back a copy, so only
        // the info array is independent.
        size = component.getSize();
        info = component.getInfo();
        header = component.getHeader();
        init();
    }
    
    public Component(InputStream in,HeaderComponent header)throws IOException{
    	int i = in.read();
    	if(i == -1)throw new RuntimeException("Can't read tag value, because of the value returnd by in.read method is -1!");
        tag = (byte)i;
        i = in.read();
        if(i == -1)throw new RuntimeException("Can't read size value, because of the value returnd by in.read method is -1!");
        size[0] = (byte)i;
        i = in.read();
        if(i == -1)throw new RuntimeException("Can't read size value, because of the value returnd by in.read method is -1!");
        size[1] = (byte)i;
        i = (int)CrbUtil.ba2Long(size);
        info = new byte[i];
        int j = 0;
        // Reads until end of stream, so the stream must hold only this component; if it ends
        // early, the warning below is logged and the unread tail of info stays zero.
        for(i=in.read();i!=-1;i=in.read()){
        	info[j] = (byte)i;
        	j++;
        }
        if(j != info.length){
        	logger.warn("Component's size ("+info.length+") is not equal total number ("+j+") of bytes read!");
        }
        this.header = header;
        init();

    }

    /**
     * Runs inside the superclass constructor, before a subclass's field initializers, so a
     * subclass field that init fills must have no initializer or it would be overwritten.
     */
    void init() {
    }

    public HeaderComponent getHeader() {
        return header;
    }

    public byte getTag() {
        return tag;
    }

    public byte[] getSize() {
        return size;
    }

    public byte[] getInfo() {
        byte rt[] = new byte[info.length];
        System.arraycopy(info, 0, rt, 0, info.length);
        return rt;
    }

    public int getLength() {
        return (int)CrbUtil.ba2Long(size);
    }

    public int getTotal() {
        return info.length + 3;
    }

    public byte[] toArray() {
        byte rt[] = new byte[info.length + 3];
        rt[0] = tag;
        System.arraycopy(size, 0, rt, 1, 2);
        System.arraycopy(info, 0, rt, 3, info.length);
        return rt;
    }

    public String toString() {
        return CrbUtil.ba2HexString(toArray());
    }

}
