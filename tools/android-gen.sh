#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the AARs' classes on the class path, makes R and the
# resource package with Debian's aapt, the AIDL interfaces with Debian's aidl, and Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$(realpath -m "${1:-target}")
fw=/usr/share/android-framework-res/framework-res.apk

mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/generated-sources/aidl
aars=$(ls $t/aars/*.aar)
if [ "$(cat $t/aars.stamp 2>/dev/null)" != "$aars" ]; then
	for aar in $aars; do
		dir=${aar%.aar}
		unzip -qo "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
	done
	rm -rf $t/classes/META-INF
	echo "$aars" > $t/aars.stamp
fi

res=(-S src/main/res)
for dir in $t/aars/*/res; do
	[ -n "$(ls -A "$dir")" ] && res+=(-S "$dir")
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I $fw \
	-J $t/generated-sources/r -F $t/resources.ap_ \
	--extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coordinatorlayout:android.support.transition

if [ -d src/main/aidl ]; then
	find src/main/aidl -name '*.aidl' | while read -r f; do
		aidl -Isrc/main/aidl -o$t/generated-sources/aidl "$f"
	done
fi

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.calsalia.ecloud
PROPS
