/*
 * Reads the whole stream as one string, removes block and line comments, then splits it on
 * semicolons into trimmed, non-empty statements. An empty stream yields an empty array.
 */
package com.brivolia.netquiz.helper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Splits an SQL file into its statements, leaving out comments and empty statements.
 */
public class SQLParser {

    public static String[] parseSqlFile(InputStream is) {
        Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
        // (?s) lets a block comment span several lines, and the lazy .*? stops at the first
        // closing mark.
        String sql = (scanner.hasNext() ? scanner.next() : "")
                .replaceAll("(?s)/\\*.*?\\*/", "")
                .replaceAll("--[^\n]*", "");
        ArrayList<String> statements = new ArrayList<>();
        for (String statement : sql.split(";")) {
            if (statement.trim().length() > 0) {
                statements.add(statement.trim());
            }
        }
        return statements.toArray(new String[0]);
    }
}
