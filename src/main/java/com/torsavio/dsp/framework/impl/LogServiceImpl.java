package com.torsavio.dsp.framework.impl;

import com.torsavio.dsp.service.log.LogService;

/**
 * The framework's log service. The app logs through com.torsavio.android.dsp.log.LogImpl, so this
 * one only stands registered.
 */
public class LogServiceImpl implements LogService {
}
