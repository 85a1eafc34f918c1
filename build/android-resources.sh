#!/usr/bin/env bash
# The Android part of the build that Maven can't do itself (run by pom.xml in generate-sources):
# puts each AAR's classes on the class path, merges the AARs' Firebase registrars into a copy of
# the manifest, and makes the R classes and the resource table with Debian's aapt.
set -euo pipefail
t=$PWD/target
x=$t/aar/x
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x/ids/values" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
packages=com.calvabex.uafcmlib
registrars=
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    d=$x/$name
    out=$t/test-classes
    [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$out" = "$t/classes" ] || continue
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither <id name="x"/> nor a format on an android: attribute.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' {} +
        res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    for r in $(grep -o 'com\.google\.firebase\.components:[A-Za-z0-9_.]*' "$d/AndroidManifest.xml" || true); do
        registrars+="<meta-data android:name=\"$r\" android:value=\"com.google.firebase.components.ComponentRegistrar\"/>"
    done
done

# Google Analytics 8.4.0 needs play-services-basement 8.4.0, whose classes clash with the 17.0.0
# that Firebase needs: jarjar moves that pair's classes, but GA's API, into a package of their own.
a=$x/analytics
mkdir -p "$a/classes"
for aar in "$t"/aar/analytics/*.aar; do
    unzip -qo "$aar" classes.jar -d "$a" && unzip -qo "$a/classes.jar" -d "$a/classes"
done
jar cf "$a/both.jar" -C "$a/classes" .
printf '%s\n' 'rule com.google.android.gms.analytics.** com.google.android.gms.analytics.@1' \
    'rule com.google.android.gms.** com.google.android.gms.analytics.basement8.@1' > "$a/rules"
java -jar "$t"/aar/analytics/jarjar-*.jar process "$a/rules" "$a/both.jar" "$a/moved.jar"
unzip -qo "$a/moved.jar" -d "$t/classes"

# Every @+id/ that any layout names, declared up front: aapt v1 fails on forward references.
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$x"/*/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$x/ids/values/ids.xml"

sed "s#</application>#<service android:name=\"com.google.firebase.components.ComponentDiscoveryService\" android:exported=\"false\">$registrars</service>&#" \
    src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$t/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -S "$x/ids" \
    -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$t/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.calvabex.mflib_common
EOF
