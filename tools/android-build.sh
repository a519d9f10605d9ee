#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
#  - each AAR's classes.jar onto the class path (target/classes);
#  - R for com.hdvod.cr, com.rendara and each AAR package with resources, and the resource APK, by Debian's aapt;
#  - test_config.properties, which tells Robolectric where that APK and the manifest are;
#  - the libglobaltv stand-in (stubs/native) and the stand-in server's update APK (stubs/update).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/test-classes/stubs" \
	"$target/generated-sources/r" "$target/native"

resources=(-S "$root/src/main/res")
packages=com.rendara
for file in "$target"/aar-files/*.aar; do
	aar="$target/aars/$(basename "$file" .aar)"
	rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
	if [ -f "$aar/classes.jar" ]; then
		(cd "$target/classes" && jar xf "$aar/classes.jar")
	fi
	if [ -d "$aar/res" ]; then
		# aapt (1) reads an id only in its <item type="id"> form
		find "$aar/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
		resources+=(-S "$aar/res")
	fi
	# an R for each AAR package whose code reads it
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
	if grep -rlaq "${package//.//}/R\\$" "$target/classes"; then
		packages="$packages:$package"
	fi
done
rm -rf "$target/classes/META-INF"

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${resources[@]}" \
	-I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.hdvod.cr
PROPS

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libglobaltv.so" \
	"$root/stubs/native/globaltv.c"

aapt package -f -M "$root/stubs/update/AndroidManifest.xml" -I "$framework" -F "$target/test-classes/stubs/update.apk"
