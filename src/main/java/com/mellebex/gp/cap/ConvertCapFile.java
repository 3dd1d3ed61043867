/*
 * Parses a CAP file, which is a zip archive, into a CapFileInfo. readCapFile walks fileList in
 * array order and finds each component with getZipEntry by the name after its last '/'. It
 * hex-encodes each one with getDataString and appends it to the content, leaving out
 * Descriptor.cap and any absent component. Header and Applet also give the package AID and the
 * first applet AID, and genLen finally prefixes C4 and a BER length. Any failure makes readCapFile
 * return null.
 */
package com.mellebex.gp.cap;

import com.mellebex.util.CrbUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 对.cap文件进行解析，取得Package_AID，Applet_AID等信息
 *
 **/
public class ConvertCapFile 
{

// 包含的子文件名称
private static String[] fileList = {"Header.cap", 
"Directory.cap", "Import.cap", "Applet.cap","Class.cap",
"Method.cap", "StaticField.cap", "Export.cap",
"ConstantPool.cap", "RefLocation.cap","Descriptor.cap"};
	
// 数据量大小
private int dataSize = 0;		
private String fileName = null;

final String str = null;

    /**
     * 构造函数
     * @param fileName：对应将要解析的cap文件
     *
     */
	public ConvertCapFile(String fileName) 
	{
		this.fileName = fileName;
	}
	
    /**
     * 读取并解析cap文件
     * @return：返回CapFileInfo，cap文件解析后的信息，失败返回null
     *
     */
	public CapFileInfo readCapFile() 
	{
		ZipFile zf = null;
		CapFileInfo fileInfo = null;
		String data = "";
		int len = 0;
		
		try
		{
			// A null or empty name or a missing file throws, and the catch below turns every throw
			// into a null result.
			if(fileName == null || fileName.equals(""))
			{
				throw new Exception("file name is null!");
			}
			
			File file = new File(fileName);
			if (!file.exists()) 
			{
				throw new Exception("the file is not exist!");
			}
			
			zf = new ZipFile(fileName);
			fileInfo = new CapFileInfo();

			// Array order, not zip order, sets the order of the concatenated content.
			for (int i = 0; i < fileList.length; i++) 
			{
				ZipEntry zipEntry = getZipEntry(zf, i);
				if (zipEntry != null) 
				{
					String name = zipEntry.getName();
					// Descriptor.cap不计入文件内容
					if(!name.substring(name.lastIndexOf('/')+1,name.length()).equals(fileList[10]))
					{
						InputStream inputstream = zf.getInputStream(zipEntry);
						data = getDataString(inputstream);
						
						// Index 0 is Header.cap. Its byte at offset 12 (hex characters 24 and 25)
						// is the package AID length in bytes, and the AID follows. A length byte
						// of 07 gives len 14 and the AID in characters 26 to 39.
						if (i == 0) 
						{
							len = Integer.parseInt(data.substring(24, 26),16)*2;
							fileInfo.setPackageAid(data.substring(26, 26+len));
						} 
						else if (i == 3) 
						{
							// Index 3 is Applet.cap. Byte 4 is the first applet's AID length, the
							// AID starts at character 10, and the same value also becomes the
							// module AID.
							len = Integer.parseInt(data.substring(8, 10),16)*2;
							fileInfo.setAppletAid(data.substring(10, 10+len));
							fileInfo.setModuleAid(data.substring(10, 10+len));
						}
						fileInfo.setFileContent(fileInfo.getFileContent() + data);
					}
				}	
			}
			
			// Two hex characters make one byte, so fileSize counts bytes without the C4 header.
			dataSize = fileInfo.getFileContent().length() / 2;
			fileInfo.setFileSize(dataSize);
			// For 300 bytes of content the prefix is C4, 82, then 300 in two bytes. Above 16777215
			// bytes genLen gives null, toUpperCase throws and the method returns null.
			fileInfo.setFileContent(genLen(fileInfo.getFileContent()).toUpperCase() + fileInfo.getFileContent());
		} 
		catch (Exception ex) 
		{
			data = null;
			fileInfo = null;
			dataSize = 0;
		} 
		finally 
		{
			try 
			{
				zf.close();
			} 
			catch (Exception ex) 
			{
			}
		}

		return fileInfo;
	}

	/**
	 * 取得第i个子文件对应的zipEntry
	 * @param zf：压缩文件
	 * @param i：第i个子文件
	 * @return 找到的zipEntry，未找到返回null
	 * @throws Exception
	 */
	private static ZipEntry getZipEntry(ZipFile zf, int i) throws Exception 
	{
		// Each call scans every entry, skips the manifest and returns the first entry whose base
		// name equals fileList[i]. Any error is rethrown with a fixed message.
		try 
		{
			String s = null;
			ZipEntry zipentry = null;
	
			for (Enumeration<?> enumeration = zf.entries(); enumeration.hasMoreElements();) 
			{
				zipentry = (ZipEntry) enumeration.nextElement();
				if (!zipentry.getName().equals("META-INF/MANIFEST.MF")) 
				{
					// Only the name after the last '/' is compared, so the folder holding the
					// components, or none, does not matter.
					s = zipentry.getName().substring(zipentry.getName().lastIndexOf('/')+1,zipentry.getName().length());
					if (s.equals(fileList[i]))
						return zipentry;
				}
			}
			return null;
		} 
		catch (Exception ex) 
		{
			throw new Exception("\u8bfb\u53d6cap\u5305\u4e2d\u7684\u5b50\u6587\u4ef6\u9519\u8bef!");
		} 
	}

	/**
	 * 读取输入流并转换为十六进制字符串
	 * @param inputstream：输入流
	 * @return 十六进制字符串
	 * @throws Exception
	 */
	private static String getDataString(InputStream inputstream) throws Exception 
	{
		InputStream is = inputstream;
		StringBuffer data = new StringBuffer();
		try
		{
			// Bytes are read in 3072-byte chunks, and only the bytes read in each chunk are
			// hex-encoded and appended.
			byte buffer[] = new byte[3072];
			int len = 0;
			while ((len = is.read(buffer)) > 0) 
			{
				data.append(CrbUtil.ba2HexString(buffer, 0, len));
			}
		} 
		catch (Exception ex) 
		{
			throw new Exception("\u8bfbcap\u5b50\u6587\u4ef6\u6d41\u9519\u8bef!");
		} 
		finally 
		{
			try 
			{
				is.close();
			} 
			catch (Exception e) 
			{
			}
		}
		
		return data.toString();
	}

	/**
	 * 生成长度
	 * @param data：数据内容
	 * @return C4开头的长度编码，长度超出范围返回null
	 * @throws Exception
	 */
	private String genLen(String data) throws Exception
	{
		String len = "C4";
		
		// Content must be non-empty and of even length, a whole number of bytes.
		if(data == null || data.equals("") || (data.length()%2 != 0))
		{
			throw new Exception("\u8bfb\u53d6\u7684\u6570\u636e\u4e3a\u7a7a\uff0c\u6216\u6570\u636e\u7684\u957f\u5ea6\u4e0d\u5bf9!");
		}
		
		int dataLen = data.length()/2;
		
		// Up to 127 bytes take one length byte, up to 255 take 81 plus one byte, up to 65535 take
		// 82 plus two, and up to 16777215 take 83 plus three. A length of 200 gives C481C8 after
		// upper-casing.
		if (dataLen <= 127) 
		{
			len += CrbUtil.long2HexString(dataLen, 1);
		} 
		else if(dataLen > 127 && dataLen <= 255)
		{
			len += "81" + CrbUtil.long2HexString(dataLen, 1);
		} 
		else if(dataLen > 255 && dataLen <= 65535)
		{
			len += "82" + CrbUtil.long2HexString(dataLen, 2);
		} 
		else if(dataLen > 65535 && dataLen <= 16777215)
		{
			len += "83" + CrbUtil.long2HexString(dataLen, 3);
		} 
		else
		{
			return null;
		}

		return len;
	}
    
    // 测试
	public static void main(String[] args)
	{
		ConvertCapFile c = new ConvertCapFile("d:\\SP_A_05.cap");
		CapFileInfo f = c.readCapFile();
		f.getAppletAid();
		f.getFileSize();
		f.getModuleAid();
		f.getPackageAid();
		f.getFileContent();
	}
}
