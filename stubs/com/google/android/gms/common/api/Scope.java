// Stand-in for Play services' Scope: a token passed to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public class Scope {}
