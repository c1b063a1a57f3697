/*
 * Runs the merger as a separate JVM inside a temporary folder and checks the result. Each test
 * writes junit-report_N.xml inputs with report, launches the merger with run, then reads
 * junit-report.xml back. The cases are: two reports merged under one root, an existing output file
 * that is not treated as an input, a single report passed through unchanged, and no reports at
 * all.
 */
package com.xml.merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLMergerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mergesReportsIntoOneRoot() throws Exception {

		report(0, "A", "<failure>at a\nat b</failure>");
		report(1, "B", "");
		run();

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(tmp.getRoot(), "junit-report.xml"));
		NodeList suites = doc.getElementsByTagName("testsuite");

		assertEquals("testsuites", doc.getDocumentElement().getTagName());
		assertEquals(2, suites.getLength());
		assertEquals("A", ((Element) suites.item(0)).getAttribute("name"));
		assertEquals("B", ((Element) suites.item(1)).getAttribute("name"));
		// Line breaks inside a failure's text must survive the merge.
		assertEquals("at a\nat b", doc.getElementsByTagName("failure").item(0).getTextContent());
		// Each input's XML declaration must not leak into the merged body.
		assertFalse(doc.getDocumentElement().getTextContent().contains("?>"));
	}

	@Test
	public void strayXmlIsNotCounted() throws Exception {

		report(0, "A", "");
		report(1, "B", "");
		// This existing output file is not valid XML, so parsing it as an input would fail.
		Files.writeString(new File(tmp.getRoot(), "junit-report.xml").toPath(), "old");

		assertEquals("", run());

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(tmp.getRoot(), "junit-report.xml"));
		assertEquals(2, doc.getElementsByTagName("testsuite").getLength());
	}

	@Test
	public void singleReportIsRenamed() throws Exception {

		String xml = report(0, "A", "");
		run();

		assertEquals(xml, Files.readString(new File(tmp.getRoot(), "junit-report.xml").toPath()));
		assertFalse(new File(tmp.getRoot(), "junit-report_0.xml").exists());
	}

	@Test
	public void noReportWritesEmptyFile() throws Exception {

		run();

		assertEquals("", Files.readString(new File(tmp.getRoot(), "junit-report.xml").toPath()));
	}

	private String report(int i, String name, String body) throws Exception {

		// Every input carries its own declaration and testsuites root, so a merge must drop both
		// before combining suites.
		String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><testsuites><testsuite name=\"" + name + "\">" + body + "</testsuite></testsuites>";
		Files.writeString(new File(tmp.getRoot(), "junit-report_" + i + ".xml").toPath(), xml);
		return xml;
	}

	private String run() throws Exception {

		// The classpath is resolved against the test's working directory, not tmp, so the classes
		// must already be compiled there.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(), "com.xml.merger.XMLMerger").directory(tmp.getRoot()).start();
		// Stderr is read to the end before waitFor, so a full pipe cannot stall the child.
		String err = new String(p.getErrorStream().readAllBytes());

		p.waitFor();
		return err;
	}

}
