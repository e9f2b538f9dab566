# Runs a WMI query on this Hyper-V host and prints each object found as "Name : Value" lines,
# the objects separated by an empty line, with the embedded object named by the last argument
# expanded into its own properties; then "end".
# Arguments: "query" namespace propertyToExpand
param($query, $namespace, $expand)
$objects = get-wmiobject -query $query -namespace $namespace
foreach ($object in $objects) {
    write-host ""
    foreach ($property in $object.Properties) {
        if ($property.Name -ne $expand) {
            write-host "$($property.Name) : $($property.Value)"
        }
    }
    foreach ($property in $object.$expand.Properties) {
        write-host "$($property.Name) : $($property.Value)"
    }
}
write-host "end"
