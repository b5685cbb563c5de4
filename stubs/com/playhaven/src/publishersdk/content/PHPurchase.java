// Stand-in for the Playhaven SDK's purchase offered by a content unit (PHPurchase), outside this
// project.
package com.playhaven.src.publishersdk.content;

public class PHPurchase {
	public String product;
	public String name;
	public int quantity;
	public String receipt;
	public String callback;
	public String contentview_intent;
}
