#!/bin/bash
# Installs what the build, the tests and the start command need on this machine (Debian):
# aapt and the Android framework resources it links against, ping (CommonsUtils.isOnlineNet),
# and the host setting of the stand-in API server: www.google.es, which that ping asks for,
# resolves to this machine. The JVMs get their names from stubs/api-server/hosts instead.
set -e
if ! command -v aapt >/dev/null || ! command -v ping >/dev/null || ! command -v curl >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res iputils-ping curl >/dev/null
fi
grep -q 'www\.google\.es' /etc/hosts || echo '127.0.0.1 www.google.es' >> /etc/hosts
