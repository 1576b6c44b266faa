package it.nordavik.video2;

/**
 * Static container class for holding a reference to the developer key.
 */
public class DeveloperKey {
	 /**
	  * This is a compile-time constant, so every class that reads it must be rebuilt after a
	  * change.
	  */
	 public static final String DEVELOPER_KEY="YOUR_DEVELOPER_KEY";
	 
}
