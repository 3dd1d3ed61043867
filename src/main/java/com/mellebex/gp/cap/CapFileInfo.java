package com.mellebex.gp.cap;

/**
 * cap文件信息类
 **/

public class CapFileInfo 
{
    // cap文件内容字符串
    private String fileContent = "";	
      
    // Package_AID,十六进制字符串表示
    private String packageAid;

    // 第一个Applet的AID,十六进制字符串表示
    private String appletAid;

    // 模块的AID,取第一个Applet的AID,十六进制字符串表示
    private String moduleAid;

    // cap文件大小
    private int fileSize;
	
    // 构造函数
    public CapFileInfo() 
	{
    	// The AIDs stay null until a parse sets them; fileContent starts as "" so ConvertCapFile
    	// can append to it without a null check.
    	packageAid = null;
    	appletAid = null;
    	moduleAid = null;
    	fileSize = 0;
    }


	/**
	 * 得到文件内容字符串
	 * @return 文件内容
	 */
	public String getFileContent() 
	{
		return fileContent;
	}

	/**
	 * 设置文件内容字符串
	 * @param fileContent
	 */
	public void setFileContent(String fileContent) 
	{
		this.fileContent = fileContent;
	}

	/**
	 * 得到包的aid
	 * @return 包的aid
	 */
	public String getPackageAid() 
	{
		return packageAid;
	}

	/**
	 * 设置包的aid
	 * @param packageAid
	 */
	public void setPackageAid(String packageAid) 
	{
		this.packageAid = packageAid;
	}

	/**
	 * 取得应用的aid
	 * @return 应用的aid
	 */
	public String getAppletAid() 
	{
		return appletAid;
	}

	/**
	 * 设置应用的aid
	 * @param appletAid
	 */
	public void setAppletAid(String appletAid) 
	{
		this.appletAid = appletAid;
	}

	/**
	 * 取得模块的aid
	 * @return 模块的aid
	 */
	public String getModuleAid() 
	{
		return moduleAid;
	}

	/**
	 * 设置模块的aid
	 * @param moduleAid
	 */
	public void setModuleAid(String moduleAid) 
	{
		this.moduleAid = moduleAid;
	}

	/**
	 * 取得文件的大小
	 * @return 文件的大小
	 */
	public int getFileSize() 
	{
		return fileSize;
	}

	/**
	 * 设置文件的大小
	 * @param fileSize
	 */
	public void setFileSize(int fileSize) 
	{
		// ConvertCapFile stores the byte count here, which is half the hex length, taken before
		// the C4 length header is prepended.
		this.fileSize = fileSize;
	}

}
