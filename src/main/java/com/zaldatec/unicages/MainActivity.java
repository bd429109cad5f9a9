package com.zaldatec.unicages;

/**
 * Empty class used only as the intent target in NavigatorController.navigateMain.
 */
public class MainActivity {

}
