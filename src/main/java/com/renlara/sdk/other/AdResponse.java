/*
 * The result of RequestSender.parse, with one AdInfo for each entry of the server's ads array.
 */
package com.renlara.sdk.other;

import java.util.ArrayList;
import java.util.List;

/** The ads of one fetch. */
class AdResponse {
	final List<AdInfo> adList = new ArrayList<AdInfo>();
}
