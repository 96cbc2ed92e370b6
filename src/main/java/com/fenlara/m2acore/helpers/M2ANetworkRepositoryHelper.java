/*
 * Declares only a private logging tag built from the class name, and no methods.
 */
package com.fenlara.m2acore.helpers;

public class M2ANetworkRepositoryHelper {


    private final static String TAG = M2ANetworkRepositoryHelper.class.getName();


}
