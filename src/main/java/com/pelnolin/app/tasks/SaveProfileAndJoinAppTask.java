/*
 * Declares the class SaveProfileAndJoinAppTask with no fields, methods or supertype.
 */
package com.pelnolin.app.tasks;

public class SaveProfileAndJoinAppTask {

}
