/*
 * Runs com.obvinia.main.util.Test.main with System.out swapped for a UTF-8 buffer, restores
 * System.out in finally, and expects exactly the trimmed line data:{"data":"aaaa"}.
 */
package com.obvinia.main.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestMainTest {

	@Test
	public void mainPrintsTheJsonLine() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			com.obvinia.main.util.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("data:{\"data\":\"aaaa\"}", printed.toString("UTF-8").trim());
	}
}
