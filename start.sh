#!/bin/sh
# Builds the app and starts AvatarMIDlet in MicroEmulator's window: a 360x640 touch screen,
# the FileSystem extension for the memory card, AvatarMIDlet loaded from the class path.
# The mail service stand-in runs on a loopback port (MAIL_PORT, 8642 unless set) as the
# emulator's HTTP proxy, writes the mails into target/outbox, and stops with the emulator.
set -e
cd "$(dirname "$0")"
# The phone's memory card: the FileSystem extension serves root E: from this folder.
mkdir -p "$HOME/.microemulator/filesystem/E:/Images"
mvn -q compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
port=${MAIL_PORT:-8642}
java -cp target/classes mail.MailService "$port" target/outbox &
mail=$!
trap 'kill $mail' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --resizableDevice 360 640 --impl org.microemu.cldc.file.FileSystem \
    --appclassloader system AvatarMIDlet
