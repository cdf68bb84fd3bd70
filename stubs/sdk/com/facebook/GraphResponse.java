// Stand-in for the Facebook Android SDK 4's GraphResponse (not served by any registry): handed to the Graph
// callbacks beside the answer; the code reads nothing from it.
package com.facebook;

public class GraphResponse {
}
