package com.torsavio.dsp.service.log;

/**
 * The framework's log service, registered with the properties logger.name and logger.level.
 */
public interface LogService {
}
