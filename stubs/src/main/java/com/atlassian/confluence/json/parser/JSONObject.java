// Stand-in for the host program's API (not the real host): JSON object of the wiki's own parser, over org.json.
package com.atlassian.confluence.json.parser;

/**
 * A JSON object; put(String, String) and toString come from org.json.
 */
public class JSONObject extends org.json.JSONObject {
}
