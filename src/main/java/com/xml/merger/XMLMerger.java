package com.xml.merger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class XMLMerger {

	public static void main(String[] args)  {
		
		File folder = new File("./");

		List<String> xmlFiles = new ArrayList<String>();
		for (String fileName : folder.list()) {

			// Only numbered reports count, not an existing junit-report.xml or another .xml file.
			if(fileName.startsWith("junit-report_") && fileName.contains(".xml")) {

				xmlFiles.add(fileName);

			}

		}

		// Zero matches also take this branch and write an empty junit-report.xml.
		if(xmlFiles.size() != 1) {

			StringBuffer sBuffer = new StringBuffer();
			for (int i = 0; i < xmlFiles.size(); i++) {

				// Reports are read by index, junit-report_0.xml up to count minus one, whatever
				// names matched; three matches read reports 0, 1 and 2.
				String fileLoc = "junit-report_"+ i + ".xml";
				File xmlFile = new File(fileLoc);

				try {

					FileReader fr = new FileReader(xmlFile);
					BufferedReader bfr = new BufferedReader(fr);

					String line;
					// Each line keeps its line break; every </testsuites> is dropped and the root closed once after the loop.
					while((line = bfr.readLine()) != null) {

						line = line.replace("</testsuites>", "");

						// Every report after the first loses its XML declaration and opening <testsuites> tag
						if(i != 0) {

							if(line.contains("<?xml version='1.0' encoding='utf-8' standalone='yes'")) {

								String withoutDeclaration = line.replace("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>", "");

								String withoutRoot = withoutDeclaration.replace("<testsuites>","");

								sBuffer.append(withoutRoot);

							} else if(line.contains("<testsuites>")) {

								String withoutRoot = line.replace("<testsuites>","");

								sBuffer.append(withoutRoot);

							} else {

								sBuffer.append(line);
							}

						} else {
							
							sBuffer.append(line);
						}

						sBuffer.append("\n");

					}

					bfr.close();
					fr.close();

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

			if(sBuffer.length() != 0) {

				sBuffer.append("</testsuites>");

			}

			try {

				PrintWriter pw = new PrintWriter("junit-report.xml");

				pw.write(sBuffer.toString());
				pw.flush();
				pw.close();

			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		} else {

			// A single match is renamed, whatever its number.
			File xmlFile = new File(xmlFiles.get(0));
			xmlFile.renameTo(new File("junit-report.xml"));
		}
	}

}
