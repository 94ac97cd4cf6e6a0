#!/bin/sh
# Starts the console from host/product/target/rcp. Extra arguments are passed on (e.g. -clearPersistedState).
# The console uses com.sun.org.apache.xml.internal.security of java.xml.crypto, which the JDK does not export.
cd "$(dirname "$0")/target/rcp" || exit 1
exec java ${JAVA_OPTS} \
  --add-exports java.xml.crypto/com.sun.org.apache.xml.internal.security=ALL-UNNAMED \
  --add-exports java.xml.crypto/com.sun.org.apache.xml.internal.security.utils=ALL-UNNAMED \
  -jar launcher.jar -configuration configuration -consoleLog "$@"
