#!/usr/bin/env bash
# Builds the stand-ins and the mod, then runs the example host with the Mixin agent.
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
mvn -B -q -f stubs/pom.xml install && mvn -B -q -DskipTests package
cp=$(cat target/classpath.txt)
agent=$(tr ':' '\n' < target/classpath.txt | grep lanlalia-stubs)
"$JAVA_HOME/bin/java" -Djava.awt.headless=true -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory -javaagent:"$agent" -cp "target/classes:$cp" example/Example.java
