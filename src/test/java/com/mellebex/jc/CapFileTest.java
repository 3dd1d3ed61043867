/*
 * Writes a small CAP file as a JAR, with Java Card manifest attributes in one section and
 * component entries under one directory, then reads it through ConvertCapFile, JarCap and
 * JarManifestCapInfo. The hex constants and directory() must agree: each component's size field
 * matches the size the directory lists for it, and the error tests change one of the two.
 * Components are written in a different order from the load order the readers give back.
 */
package com.mellebex.jc;

import static com.mellebex.TestCrypto.h;
import static com.mellebex.TestCrypto.x;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mellebex.gp.cap.CapFileInfo;
import com.mellebex.gp.cap.ConvertCapFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A small CAP file after the Java Card 2.1/2.2 CAP format: header, directory, applet and import
 * components with the component sizes the directory lists.
 */
public class CapFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final String DIR = "com/mellebex/demo/javacard/";
	/**
	 * Header size 0011 is 17: magic DECAFFED, CAP version bytes 01 02 read as 2.1, one flag byte,
	 * package version 00 01 read as 1.0, and the 7-byte package AID with its length byte.
	 */
	static final String HEADER = "010011" + "DECAFFED" + "0102" + "04" + "0001" + "07A0000001515350";
	/**
	 * Applet size 12: count 01, the 8-byte applet AID with its length byte, and install method
	 * offset 0001. Import size 11: count 01, version 03 01 read as 1.3, and the 7-byte AID with
	 * its length byte.
	 */
	static final String APPLET = "03000C" + "01" + "08A000000151535001" + "0001";
	static final String IMPORT = "04000B" + "01" + "0301" + "07A0000000620001";
	/**
	 * Every other component has size 2 with two zero bytes, 5 bytes in all with tag and size.
	 */
	static final String SMALL = "00020000";

	/** Directory: the eleven (2.2: twelve) sizes, static field sizes, then import, applet and custom counts. */
	static String directory(boolean v22, String methodSize) {
		String sizes = "0011" + (v22 ? "0021" : "001F") + "000C" + "000B" + "0002" + "0002" + methodSize
				+ "0002" + "0002" + "0000" + "0002" + (v22 ? "0002" : "");
		// The directory's own size is 22 (or 24) bytes of component sizes plus 6 of static field
		// sizes and 3 of counts: 31 (1F) or 33 (21).
		return "02" + (v22 ? "0021" : "001F") + sizes + "000400010002" + "010100";
	}

	static Map<String, String> components(boolean v22) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Header.cap", v22 ? HEADER.replace("DECAFFED0102", "DECAFFED0202") : HEADER);
		map.put("Directory.cap", directory(v22, "0002"));
		map.put("Applet.cap", APPLET);
		map.put("Import.cap", IMPORT);
		map.put("ConstantPool.cap", "05" + SMALL);
		map.put("Class.cap", "06" + SMALL);
		map.put("Method.cap", "07" + SMALL);
		map.put("StaticField.cap", "08" + SMALL);
		map.put("RefLocation.cap", "09" + SMALL);
		map.put("Descriptor.cap", "0B" + SMALL);
		if (v22) {
			map.put("Debug.cap", "0C" + SMALL);
		}
		return map;
	}

	/** Whether this process still holds the file open, as /proc/self/fd lists it on Linux. */
	static boolean isOpen(String path) throws Exception {
		String canonical = new File(path).getCanonicalPath();
		// Without /proc/self/fd, listFiles returns null and the loop ends at once, so the method
		// reports false.
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; fds != null && i < fds.length; i++) {
			if (canonical.equals(fds[i].getCanonicalPath())) {
				return true;
			}
		}
		return false;
	}

	File write(Map<String, String> components) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes attributes = new Attributes();
		attributes.putValue("Java-Card-CAP-Creation-Time", "Thu Dec 17 10:20:30 CST 2026");
		attributes.putValue("Java-Card-CAP-File-Version", "2.1");
		attributes.putValue("Java-Card-Converter-Provider", "Test");
		attributes.putValue("Java-Card-Converter-Version", "2.2.1");
		attributes.putValue("Java-Card-Integer-Support-Required", "TRUE");
		attributes.putValue("Java-Card-Package-AID", "A0000001515350");
		attributes.putValue("Java-Card-Package-Name", "com.mellebex.demo");
		attributes.putValue("Java-Card-Package-Version", "1.0");
		attributes.putValue("Java-Card-Applet-1-AID", "A000000151535001");
		attributes.putValue("Java-Card-Applet-1-Name", "Demo");
		attributes.putValue("Java-Card-Imported-Package-1-AID", "A0000000620001");
		attributes.putValue("Java-Card-Imported-Package-1-Version", "1.3");
		// The package attributes go in a section named DIR, not the main attributes;
		// JarManifestCapInfo later reports DIR as the name.
		manifest.getEntries().put(DIR, attributes);

		File file = folder.newFile();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest);
		// Entries follow the map's insertion order, which differs from the load order the readers
		// must produce.
		for (Map.Entry<String, String> component : components.entrySet()) {
			out.putNextEntry(new ZipEntry(DIR + component.getKey()));
			out.write(h(component.getValue()));
			out.closeEntry();
		}
		out.close();
		return file;
	}

	@Test
	public void readCapFileGivesAidsAndTheLoadFileContent() throws Exception {
		Map<String, String> map = components(false);
		CapFileInfo info = new ConvertCapFile(write(map).getPath()).readCapFile();
		assertEquals("A0000001515350", info.getPackageAid());
		assertEquals("A000000151535001", info.getAppletAid());
		assertEquals("A000000151535001", info.getModuleAid());
		// load order: Header, Directory, Import, Applet, Class, Method, StaticField, Export,
		// ConstantPool, RefLocation; the Descriptor is left out
		String content = map.get("Header.cap") + map.get("Directory.cap") + IMPORT + APPLET + "06" + SMALL
				+ "07" + SMALL + "08" + SMALL + "05" + SMALL + "09" + SMALL;
		// 108 is the loaded components with their tag and size bytes: 20 + 34 + 14 + 15 + five
		// components of 5; C4 and 6C (108) prefix the content, one length byte being enough below
		// 128.
		assertEquals(108, info.getFileSize());
		assertEquals("C46C" + content, info.getFileContent());
		// A path with no file yields null, not an exception.
		assertNull(new ConvertCapFile(folder.getRoot().getPath() + "/none.cap").readCapFile());
	}

	@Test
	public void jarCapParsesTheComponentsAgainstTheDirectory() throws Exception {
		Map<String, String> map = components(false);
		String path = write(map).getPath();
		List<JarCap> caps = JarCap.parse(path);
		// parse must leave the JAR closed.
		assertFalse(isOpen(path));
		assertEquals(1, caps.size());
		JarCap cap = caps.get(0);
		assertEquals("com.mellebex.demo", cap.getPackageName());
		assertEquals("A0000001515350", cap.getPackageAid().toString());
		assertEquals("1.0", cap.getPackageVersion().toString());
		assertEquals("2.1", cap.getCapFileVersion().toString());
		assertEquals("A000000151535001", cap.getApplets()[0].getAid().toString());
		assertEquals(1, cap.getApplets()[0].getInstallMethodOffset());
		assertEquals("A0000000620001", cap.getImports()[0].getAid().toString());
		assertEquals("1.3", cap.getImports()[0].getVersion().toString());
		// getAllSize sums the directory's sizes without each component's three tag and size bytes:
		// 17 + 31 + 12 + 11 plus six components of 2, 83 in all, with Export counting 0. The
		// installed bytes below, unlike ConvertCapFile's content, end with the Descriptor.
		assertEquals(17 + 31 + 12 + 11 + 6 * 2, cap.getAllSize());
		// install order: 1, 2, 4, 3, 6, 7, 8, 10, 5, 9, 11
		assertEquals(map.get("Header.cap") + map.get("Directory.cap") + IMPORT + APPLET + "06" + SMALL
				+ "07" + SMALL + "08" + SMALL + "05" + SMALL + "09" + SMALL + "0B" + SMALL, x(cap.getInstalledBytes()));

		// CAP 2.2: twelve component sizes
		JarCap cap22 = JarCap.parse(write(components(true)).getPath()).get(0);
		// Only the header bytes change to 02 02 and the manifest still says 2.1, so the reported
		// 2.2 comes from the header.
		assertEquals("2.2", cap22.getCapFileVersion().toString());
		assertEquals(12, ((DirectoryComponent) cap22.getComponents()[1]).getComponentSizes().length);
		// the Debug component is not installed, and leaves no room behind
		assertTrue(x(cap22.getInstalledBytes()).endsWith("0B" + SMALL));
	}

	@Test
	public void componentsThatDisagreeWithTheDirectoryThrow() throws Exception {
		Map<String, String> wrongSize = components(false);
		// The directory claims 3 bytes for the Method component, which holds 2.
		wrongSize.put("Directory.cap", directory(false, "0003"));
		Map<String, String> wrongTag = components(false);
		// Method.cap carries 08, the tag used for StaticField.cap, instead of 07.
		wrongTag.put("Method.cap", "08" + SMALL);
		for (Map<String, String> map : new Map[] { wrongSize, wrongTag }) {
			try {
				JarCap.parse(write(map).getPath());
				fail("size or tag differs from the directory");
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void manifestCapInfo() throws Exception {
		String path = write(components(false)).getPath();
		assertEquals("A0000001515350", JarCap.getPackageAid(path));
		JarManifestCapInfo info = JarManifestCapInfo.parseFromManifest(path);
		assertFalse(isOpen(path));
		assertEquals(DIR, info.getName());
		assertTrue(info.isIntegerRequired());
		assertEquals("A000000151535001", info.getApplets().get(0).aid.toString());
		// The converter version appears as 2.2 though the manifest holds 2.2.1, and the imported
		// package name is null because no name attribute is written.
		assertEquals("{name:" + DIR + ",integerRequired:true,converter:{provider:Test,version:2.2},capFileVersion:2.1,"
				+ "packageInfo:{aid:A0000001515350,name:com.mellebex.demo,version:1.0},"
				+ "importedPackages:[{aid:A0000000620001,name:null,version:1.3}],"
				+ "applets:[{aid:A000000151535001,name:Demo}],createDate:Thu Dec 17 10:20:30 CST 2026}", info.toString());
	}
}
