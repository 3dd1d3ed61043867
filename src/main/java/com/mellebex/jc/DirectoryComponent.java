/*
 * Decodes the directory component, which lists the size of every standard component, static field
 * size data, three counts and custom component entries. JarCap uses it to check each loaded
 * component's size and to size the installed byte image.
 */
package com.mellebex.jc;

import com.mellebex.util.CrbUtil;

import java.io.IOException;
import java.io.InputStream;

public class DirectoryComponent extends Component implements IConstant {

    int componentSizes[];

    StaticFieldSizeInfo staticFieldSize;

    int importCount;

    int appletCount;

    int customCount;

    CustomComponentInfo customComponents[];

    public DirectoryComponent(byte[] ba, HeaderComponent header) {
        super(ba, header);
    }

    public DirectoryComponent(Component component) {
        super(component);
    }

    public DirectoryComponent(InputStream in, HeaderComponent header) throws IOException {
        super(in, header);
    }

    void init() {
        if(tag != COMPONENT_TAG_DIRECTORY){
            throw new RuntimeException("The Header Component's tag must be 0x02!");
        }
        // CAP files of version 2.2 or later carry a twelfth size slot, so header must be non-null
        // and already parsed when init runs.
        if(header.getCapFileVersion().getFloat()>=2.2){
            componentSizes = new int[12];
        }else{
            componentSizes = new int[11];
        }
        for(int i=0;i<componentSizes.length;i++){
            componentSizes[i] = CrbUtil.ba2int(info, i*2, 2);
        }
        staticFieldSize = new StaticFieldSizeInfo(info, 2 * componentSizes.length);
        // The static field size info fills six bytes after the size table; with 12 slots the table
        // takes 24 bytes, the counts sit at 30, 31 and 32, and custom entries begin at 33.
        int pos = 2 * componentSizes.length + 6;
        importCount = (0xFF & info[pos]);
        ++pos;
        appletCount = (0xFF & info[pos]);
        ++pos;
        customCount = (0xFF & info[pos]);
        customComponents = new CustomComponentInfo[customCount];
        pos ++;
        for(int i=0;i<customCount;i++){
            CustomComponentInfo cci = new CustomComponentInfo(info,pos);
            customComponents[i] = cci;
            pos += cci.getTotal();
        }
    }

    public int[] getComponentSizes() {
        return componentSizes;
    }

    public StaticFieldSizeInfo getStaticFieldSize() {
        return staticFieldSize;
    }

    public int getImportCount() {
        return importCount;
    }

    public int getAppletCount() {
        return appletCount;
    }

    public int getCustomCount() {
        return customCount;
    }

    public CustomComponentInfo[] getCustomComponents() {
        return customComponents;
    }

    public int getAllSize(){
        int rt = 0;
        for(int i=0;i<componentSizes.length;i++){
            rt += componentSizes[i];
        }
        return rt;
    }

    /**
     * Adds three bytes of tag and size prefix for each non-empty component, so sizes 10, 0 and 5
     * give 13 + 0 + 8 = 21.
     */
    public int getAllSizeWithEx(){
        int rt = 0;
        for(int i=0;i<componentSizes.length;i++){
            if(componentSizes[i] != 0){
                rt += 3;
            }
            rt += componentSizes[i];
        }
        return rt;
    }
}
