#!/usr/bin/env bash
# Starts the program under Robolectric with the server stand-in running: opens SplashActivity,
# lets the countdown pass, follows the started intent to MainActivity, prints the texts on screen
# and writes target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/server/run.sh start
trap 'stubs/server/run.sh stop' EXIT
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test >/dev/null
java -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=target/stub-tls/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -Drobolectric.usePreinstrumentedJars=false -Drobolectric.conscryptMode=OFF \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
  com.lanvavio.android.hk591new.StartRunner
