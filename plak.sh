#!/bin/bash
# The app's two commands (README): "bash plak.sh test" builds and runs all tests, "bash plak.sh start"
# starts the app. Each installs what the build needs and runs the server stand-in while it works.
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/bin/aapt ] || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update && apt-get install -y aapt android-framework-res
fi
# The server stand-in's TLS key for HTTPS, and a trust store with its certificate for the app
mkdir -p target
rm -f target/plak-server.p12 target/plak-server.cer target/plak-trust.p12
keytool -genkeypair -keystore target/plak-server.p12 -storepass plakpass -alias plak -keyalg RSA \
    -dname CN=listings.example -ext SAN=dns:listings.example,dns:places.example -validity 3650 2>/dev/null
keytool -exportcert -keystore target/plak-server.p12 -storepass plakpass -alias plak -file target/plak-server.cer 2>/dev/null
keytool -importcert -noprompt -keystore target/plak-trust.p12 -storepass plakpass -alias plak -file target/plak-server.cer 2>/dev/null
java stubs/server/PlakServer.java 8089 stubs/server/places.txt target/plak-server.p12 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 1 100); do
    if (echo > /dev/tcp/127.0.0.1/8089) 2>/dev/null; then
        break
    fi
    sleep 0.2
done
case "$1" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false ;;
    *) echo "usage: bash plak.sh test|start" >&2; exit 2 ;;
esac
