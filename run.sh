#!/usr/bin/env bash
# Builds and tests the app, or starts it, with the backend stand-in (stubs/server) up.
#   bash run.sh test     build the app and run all tests
#   bash run.sh start    run the manifest's launcher activity under Robolectric: prints the screen
#                        reached and its texts, and writes target/start.png
#   bash run.sh server   start only the backend stand-in in the background (bash run.sh stop ends it)
set -euo pipefail
cd "$(dirname "$0")"
net=target/net
jar=stubs/server/target/track-backend-standin.jar

# The setting that points the app's host names at this machine: a hosts file for the JVM and a
# certificate for those names, trusted by the app's JVM (see the surefire argLine in pom.xml).
make_net() {
    mkdir -p "$net"
    hosts=$(grep -v '^\s*$' stubs/server/hosts.txt)
    printf '127.0.0.1 %s\n' $hosts > "$net/hosts"
    if [ ! -f "$net/keystore.p12" ]; then
        san=$(printf 'dns:%s,' $hosts)
        keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
            -keystore "$net/keystore.p12" -storepass changeit -dname CN=standin -ext "SAN=${san%,}" >/dev/null
        keytool -exportcert -alias standin -keystore "$net/keystore.p12" -storepass changeit -file "$net/standin.cer" >/dev/null
        rm -f "$net/truststore.p12"
        keytool -importcert -noprompt -alias standin -file "$net/standin.cer" -storetype PKCS12 \
            -keystore "$net/truststore.p12" -storepass changeit >/dev/null
    fi
}

start_server() {
    make_net
    mvn -q -B -f stubs/server/pom.xml package -DskipTests
    stop_server
    java -jar "$jar" --bind 127.0.0.1 --keystore "$net/keystore.p12" --storepass changeit \
        --seed stubs/server/seed.json > target/server.log 2>&1 &
    echo $! > target/server.pid
    for _ in $(seq 1 120); do
        grep -q "backend stand-in ready" target/server.log 2>/dev/null && return 0
        kill -0 "$(cat target/server.pid)" 2>/dev/null || break
        sleep 0.5
    done
    cat target/server.log
    echo "backend stand-in did not start" >&2
    return 1
}

stop_server() {
    if [ -f target/server.pid ]; then
        kill "$(cat target/server.pid)" 2>/dev/null || true
        rm -f target/server.pid
    fi
}

mkdir -p target
case "${1:-test}" in
    test)
        start_server
        trap stop_server EXIT
        mvn -B test
        ;;
    start)
        start_server
        trap stop_server EXIT
        mvn -q -B test -Dtest=StartAppTest -Dstart.print=true
        ;;
    server)
        start_server
        echo "backend stand-in running, pid $(cat target/server.pid)"
        ;;
    stop)
        stop_server
        ;;
    *)
        echo "usage: bash run.sh [test|start|server|stop]" >&2
        exit 2
        ;;
esac
