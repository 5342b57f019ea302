#!/usr/bin/env bash
# Stand-in for the portal's web API servers: builds, starts and stops the local HTTP(S) stand-in (stubs/server).
# Usage, from the repository root: stubs/server/run.sh start|stop|status
# start: builds the jar if missing or older than its sources, makes the TLS key and trust stores in
# target/stub-tls/ if missing, starts the server in the background (pid in target/stub-server.pid,
# log in target/stub-server.log) and waits until ports 80 and 443 answer. stop: ends it.
set -euo pipefail
cd "$(dirname "$0")/../.."

JAR=stubs/server/target/portal-stub.jar
TLS=target/stub-tls
PASS=changeit
PID=target/stub-server.pid
LOG=target/stub-server.log

running() { [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; }

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

build() {
    if [ ! -f "$JAR" ] || [ -n "$(find stubs/server/src stubs/server/pom.xml -newer "$JAR" -print -quit)" ]; then
        mvn -q -B -f stubs/server/pom.xml package >target/stub-build.log 2>&1 || { cat target/stub-build.log >&2; exit 1; }
    fi
}

make_tls() {
    [ -f "$TLS/keystore.jks" ] && [ -f "$TLS/truststore.jks" ] && [ "$TLS/keystore.jks" -nt stubs/hosts ] && return
    rm -rf "$TLS"
    mkdir -p "$TLS"
    local san
    san="$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -),ip:127.0.0.1"
    keytool -genkeypair -alias portal-stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=www.property-portal.example, O=Portal stand-in" -ext "SAN=$san" \
        -keystore "$TLS/keystore.jks" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
    keytool -exportcert -alias portal-stub -keystore "$TLS/keystore.jks" -storepass "$PASS" -rfc -file "$TLS/stub.pem" >/dev/null 2>&1
    keytool -importcert -noprompt -alias portal-stub -file "$TLS/stub.pem" \
        -keystore "$TLS/truststore.jks" -storetype JKS -storepass "$PASS" >/dev/null 2>&1
}

case "${1:-}" in
start)
    mkdir -p target
    if running; then echo "stub server already running (pid $(cat "$PID"))"; exit 0; fi
    build
    make_tls
    nohup java -Dstub.seed=stubs/server/seed.json -Dstub.keystore="$TLS/keystore.jks" -Dstub.storepass="$PASS" \
        -jar "$JAR" >"$LOG" 2>&1 &
    echo $! >"$PID"
    for _ in $(seq 1 100); do
        if port_open 80 && port_open 443; then echo "stub server started (pid $(cat "$PID"))"; exit 0; fi
        if ! running; then break; fi
        sleep 0.2
    done
    echo "stub server did not start; see $LOG" >&2
    cat "$LOG" >&2 || true
    exit 1
    ;;
stop)
    if running; then
        kill "$(cat "$PID")"
        for _ in $(seq 1 50); do running || break; sleep 0.1; done
        echo "stub server stopped"
    fi
    rm -f "$PID"
    ;;
status)
    if running; then echo "running (pid $(cat "$PID"))"; else echo "stopped"; exit 1; fi
    ;;
*)
    echo "usage: $0 start|stop|status" >&2
    exit 2
    ;;
esac
