package com.minonia.p2p.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP engine under the p2p Server; it hands the sockets and the parsing of requests on to
 * NanoHTTPD. Request bodies too large for memory are kept in temp files, which the
 * TempFileManager from the factory creates and clears after each request.
 */
public abstract class HttpEngine {
    /** A file holding a request body. */
    public interface TempFile {
        OutputStream open() throws Exception;

        void delete() throws Exception;

        String getName();
    }

    /** Creates the temp files of one request and deletes them in clear. */
    public interface TempFileManager {
        TempFile createTempFile() throws IOException;

        void clear();
    }

    public interface TempFileManagerFactory {
        TempFileManager create();
    }

    /** A temp file in the given folder, open for writing from the start. */
    public static class DefaultTempFile implements TempFile {
        private final File file;
        private final OutputStream stream;

        public DefaultTempFile(String tempDir) throws IOException {
            file = File.createTempFile("HttpEngine-", "", new File(tempDir));
            stream = new FileOutputStream(file);
        }

        @Override
        public OutputStream open() throws Exception {
            return stream;
        }

        @Override
        public void delete() throws Exception {
            stream.close();
            file.delete();
        }

        @Override
        public String getName() {
            return file.getAbsolutePath();
        }
    }

    private NanoHTTPD engine;
    private TempFileManagerFactory tempFileManagerFactory;

    public final void setTempFileManagerFactory(TempFileManagerFactory factory) {
        this.tempFileManagerFactory = factory;
    }

    /** Answers one request; runs on the engine's connection threads. */
    protected abstract NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session);

    /** Listens on all interfaces at port, 0 for any free one. */
    protected final synchronized void startEngine(int port) throws IOException {
        engine = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                return HttpEngine.this.serve(session);
            }
        };
        if (tempFileManagerFactory != null) {
            final TempFileManagerFactory factory = tempFileManagerFactory;
            engine.setTempFileManagerFactory(new NanoHTTPD.TempFileManagerFactory() {
                @Override
                public NanoHTTPD.TempFileManager create() {
                    return adapt(factory.create());
                }
            });
        }
        engine.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public final synchronized int getPort() {
        return engine == null ? -1 : engine.getListeningPort();
    }

    public synchronized void stop() {
        if (engine != null) {
            engine.stop();
            engine = null;
        }
    }

    static NanoHTTPD.TempFileManager adapt(final TempFileManager manager) {
        return new NanoHTTPD.TempFileManager() {
            @Override
            public void clear() {
                manager.clear();
            }

            @Override
            public NanoHTTPD.TempFile createTempFile(String filenameHint) throws Exception {
                final TempFile file = manager.createTempFile();
                return new NanoHTTPD.TempFile() {
                    @Override
                    public void delete() throws Exception {
                        file.delete();
                    }

                    @Override
                    public String getName() {
                        return file.getName();
                    }

                    @Override
                    public OutputStream open() throws Exception {
                        return file.open();
                    }
                };
            }
        };
    }
}
