/*
 * Writes every JVM system property, sorted by key through a TreeMap, to the file named by the
 * first argument, between a header line and a footer line.
 */
package com.pelderel.imagesizer;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Test {

	public static void main(String[] args) throws Exception{
		// Needs one argument; the named file is created or overwritten.
		FileWriter fw = new FileWriter(args[0]);
		PrintWriter out = new PrintWriter(fw);
		out.println("============================== System.Properties ========================");
		Properties props = System.getProperties();
		Map sorted = new TreeMap(props);
		Iterator it = sorted.entrySet().iterator();
		while(it.hasNext()){
			java.util.Map.Entry en = (java.util.Map.Entry)it.next();
			out.println(en.getKey() + " = \t" + en.getValue());
		}
		out.println("========================== End System.Properties ========================");
		out.close();
	}

}
