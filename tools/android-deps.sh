#!/usr/bin/env bash
# Run by Maven in generate-sources. AndroidX comes as AARs whose POMs Maven can't resolve
# transitively, so each artifact below is fetched flat, its classes unpacked into target/classes
# (main) or target/test-classes (test), and the R classes made from their resources with aapt.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
MAIN="androidx.activity:activity,activity-compose,activity-ktx:1.9.3
androidx.annotation:annotation-experimental:1.4.1 androidx.annotation:annotation-jvm:1.8.1:jar
androidx.arch.core:core-runtime:2.2.0 androidx.arch.core:core-common:2.2.0:jar
androidx.autofill:autofill:1.0.0
androidx.compose.animation:animation-android,animation-core-android:1.7.6
androidx.compose.foundation:foundation-android,foundation-layout-android:1.7.6
androidx.compose.material:material-android,material-icons-core-android,material-ripple-android:1.7.6
androidx.compose.runtime:runtime-android,runtime-saveable-android:1.7.6
androidx.compose.ui:ui-android,ui-geometry-android,ui-graphics-android,ui-text-android,ui-unit-android,ui-util-android:1.7.6
androidx.collection:collection-jvm,collection-ktx:1.4.4:jar androidx.concurrent:concurrent-futures:1.2.0:jar
androidx.core:core,core-ktx:1.13.1 androidx.customview:customview-poolingcontainer:1.0.0
androidx.emoji2:emoji2:1.3.0 androidx.graphics:graphics-path:1.0.1 androidx.interpolator:interpolator:1.0.0
androidx.lifecycle:lifecycle-livedata-core,lifecycle-process,lifecycle-runtime-android,lifecycle-runtime-compose-android,lifecycle-runtime-ktx-android,lifecycle-viewmodel-android,lifecycle-viewmodel-compose-android,lifecycle-viewmodel-ktx,lifecycle-viewmodel-savedstate:2.8.7
androidx.lifecycle:lifecycle-common-jvm:2.8.7:jar com.google.guava:listenablefuture:1.0:jar
androidx.navigation:navigation-common,navigation-common-ktx,navigation-compose,navigation-runtime,navigation-runtime-ktx:2.8.5
androidx.profileinstaller:profileinstaller:1.3.1 androidx.savedstate:savedstate,savedstate-ktx:1.2.1
androidx.startup:startup-runtime:1.1.1 androidx.tracing:tracing:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.1
org.jetbrains.kotlinx:kotlinx-serialization-core-jvm:1.6.3:jar"
TEST="androidx.compose.ui:ui-test-android,ui-test-junit4-android:1.7.6
androidx.test:core:1.7.0 androidx.test:monitor:1.8.0 androidx.test:runner:1.7.0
androidx.test.espresso:espresso-core,espresso-idling-resource:3.7.0 androidx.test.ext:junit:1.3.0
androidx.test.services:storage:1.6.0 androidx.concurrent:concurrent-futures-ktx:1.2.0:jar
org.hamcrest:hamcrest-library:1.3:jar"

# fetch NAME LIST: copies every artifact of LIST into target/deps/NAME, once.
fetch() {
  [ -f "$T/deps/$1.done" ] && return
  local items=""
  for c in $2; do
    IFS=: read -r g as v type <<<"$c"
    for a in ${as//,/ }; do
      items+="<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${type:-aar}</type></artifactItem>"
    done
  done
  mkdir -p "$T/deps"
  cat >"$T/deps/$1.xml" <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>deps</groupId><artifactId>$1</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>$T/deps/$1</outputDirectory><artifactItems>$items</artifactItems></configuration>
</plugin></plugins></build></project>
POM
  mvn -q -B -f "$T/deps/$1.xml" dependency:copy
  touch "$T/deps/$1.done"
}

# unpack NAME CLASSES: classes into CLASSES, resources into target/deps/res, packages listed.
unpack() {
  mkdir -p "$2"
  for f in "$T/deps/$1"/*; do
    n=$(basename "$f")
    if [[ $f == *.jar ]]; then unzip -qo "$f" -d "$2"; continue; fi
    rm -rf "$T/deps/x" && unzip -qo "$f" -d "$T/deps/x"
    unzip -qo "$T/deps/x/classes.jar" -d "$2"
    for l in "$T/deps/x"/libs/*.jar; do [ -f "$l" ] && unzip -qo "$l" -d "$2"; done
    if [ -d "$T/deps/x/res" ] && [ -n "$(ls "$T/deps/x/res")" ]; then
      rm -rf "$T/deps/res/$n" && mkdir -p "$T/deps/res" && mv "$T/deps/x/res" "$T/deps/res/$n"
    fi
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/deps/x/AndroidManifest.xml" | head -1 >>"$T/deps/packages"
  done
}

[ -f "$T/resources.ap_" ] && [ -f "$T/classes/androidx/compose/ui/R.class" ] && exit 0
fetch main "$MAIN"
fetch test "$TEST"
rm -f "$T/deps/packages"
unpack main "$T/classes"
unpack test "$T/test-classes"
# aapt1 fixes: <id name=".."/> in values, and android:lStar, which framework-res lacks.
find "$T/deps/res" -name '*.xml' -path '*values*' -exec sed -i \
  -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
  -e 's/android:lStar/android_lStar/g' \
  -e 's/<attr name="android_lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
S=""; for d in "$T/deps/res"/*; do S+=" -S $d"; done
rm -rf "$T/r" && mkdir -p "$T/r"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $S \
  --extra-packages "$(sort -u "$T/deps/packages" | grep -v '^com.pelroza' | paste -sd:)" \
  -J "$T/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
