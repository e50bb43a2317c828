#!/bin/sh
# Builds the app and starts AvatarMIDlet in MicroEmulator's window: a 360x640 touch screen,
# the FileSystem extension for the memory card, AvatarMIDlet loaded from the class path.
set -e
cd "$(dirname "$0")"
# The phone's memory card: the FileSystem extension serves root E: from this folder.
mkdir -p "$HOME/.microemulator/filesystem/E:/Images"
mvn -q compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --resizableDevice 360 640 --impl org.microemu.cldc.file.FileSystem --appclassloader system AvatarMIDlet
