package com.torsavio.android.xml.handler.wsgBuddyProfileParser;
