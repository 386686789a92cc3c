/*
 * Static helpers for plain-text files and exceptions: write one value as a line to a path, delete
 * a path, read the first line of a file given as a path string or a File, and render a throwable
 * with its stack frames as text. The methods share no state. The reading and writing methods each
 * open and close their own stream. The readers log I/O errors and return null rather than
 * throwing.
 */
package com.sec.android.service.sm.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileIO {
	public static void writeFlagInFile(String path , String value) throws IOException{
		File file = null;
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		PrintWriter printWriter = null;
		file = new File(path);
		// FileWriter truncates an existing file, so afterwards the file holds only value plus a
		// line separator.
		fileWriter = new FileWriter(file);
		bufferedWriter = new BufferedWriter(fileWriter);
		// Auto-flush is on, so println pushes the text through to the file immediately.
		printWriter = new PrintWriter(bufferedWriter, true);
		printWriter.println(value);
		// Closing the BufferedWriter also closes the FileWriter beneath it.
		bufferedWriter.close();
	}	

	/**
	 * @return deleted result
	 */
	public static boolean deleteFile(String path){
		// Returns false, without throwing, when the path does not exist or cannot be removed.
		return new File(path).delete();
	}

	/**
	 * @return read result
	 */
	public static String getLineInFile(String path) {
		String readline = null;
		BufferedReader br = null;
		try {
		    br = new BufferedReader(new FileReader(path));
		    // Only the first line is read, without its terminator; an empty file gives null.
		    readline = br.readLine();
		} catch (IOException e) {
		    // readline stays null here, so callers cannot tell a read failure from an empty file.
		    Log.e("read fail : " + path);
		} finally {
		    if (br != null) {
			try {
			    br.close();
			} catch (IOException e) {
			    Log.e("close fail");
			}
		    }
		}
		return readline;		
	}
	
	/**
	 * Same behaviour as the String overload, for callers that already hold a File.
	 */
	public static String getLineInFile(File path) {
		String readline = null;
		BufferedReader br = null;
		try {
		    br = new BufferedReader(new FileReader(path));
		    readline = br.readLine();
		} catch (IOException e) {
		    Log.e("read fail : " + path);
		} finally {
		    if (br != null) {
			try {
			    br.close();
			} catch (IOException e) {
			    Log.e("close fail");
			}
		    }
		}
		return readline;		
	}
	
	public static String printStackTraceToString(Throwable t) {
		StringBuffer buffer = new StringBuffer();
		try {
                    // The output has the form "java.lang.IllegalStateException: msg\n\tat
                    // a.b.C.m(C.java:10)\n", with one "\tat" line per frame of t itself and none
                    // for its causes.
                    buffer.append(t.toString());
                    buffer.append("\n");
                    StackTraceElement[] trace = t.getStackTrace();
                    for (int i=0; i < trace.length; i++)
                    {
                        buffer.append("\tat " + trace[i].toString());
                        buffer.append("\n");
                    }
                } catch(Exception e) {
                    // If building the text fails, only the throwable's own toString is returned.
                    return t.toString();
                }
		return buffer.toString();
	}
}
